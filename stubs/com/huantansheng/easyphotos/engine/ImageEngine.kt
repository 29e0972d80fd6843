// Stand-in for EasyPhotos' image engine (EasyPhotos is not served by any registry here).
// The stand-in album shows the system picker, which draws its own images, so no member is needed.
package com.huantansheng.easyphotos.engine

interface ImageEngine
