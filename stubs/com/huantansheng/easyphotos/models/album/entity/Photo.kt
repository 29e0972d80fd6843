// Stand-in for EasyPhotos' picked photo (EasyPhotos is not served by any registry here).
package com.huantansheng.easyphotos.models.album.entity

import android.net.Uri

/**
 * Only the uri is held here, while the library's Photo also carries path, name and size.
 */
class Photo(val uri: Uri)
