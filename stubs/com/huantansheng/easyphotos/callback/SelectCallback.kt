// Stand-in for EasyPhotos' selection callback (EasyPhotos is not served by any registry here).
package com.huantansheng.easyphotos.callback

import com.huantansheng.easyphotos.models.album.entity.Photo

abstract class SelectCallback {
    abstract fun onResult(photos: ArrayList<Photo>?, isOriginal: Boolean)

    abstract fun onCancel()
}
