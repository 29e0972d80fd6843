// Stand-in for EasyPhotos' entry point (EasyPhotos is not served by any registry here).
package com.huantansheng.easyphotos

import androidx.fragment.app.FragmentActivity
import com.huantansheng.easyphotos.Builder.AlbumBuilder
import com.huantansheng.easyphotos.engine.ImageEngine

object EasyPhotos {

    /**
     * isShowCamera, useWidth and imageEngine are ignored here, while the library's album uses
     * them.
     */
    @JvmStatic
    fun createAlbum(activity: FragmentActivity, isShowCamera: Boolean, useWidth: Boolean, imageEngine: ImageEngine): AlbumBuilder =
        AlbumBuilder(activity)
}
