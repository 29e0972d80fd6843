// Stand-in for EasyPhotos' album builder (EasyPhotos is not served by any registry here).
// start() lets the user pick one image with the system picker and hands it back as one Photo;
// backing out calls onCancel().
package com.huantansheng.easyphotos.Builder

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.huantansheng.easyphotos.callback.SelectCallback
import com.huantansheng.easyphotos.models.album.entity.Photo

class AlbumBuilder(private val activity: FragmentActivity) {

    /** The system picker takes no photos itself, so no FileProvider authority is needed. */
    fun setFileProviderAuthority(authority: String): AlbumBuilder = this

    fun start(callback: SelectCallback) {
        val fragment = PickFragment()
        fragment.callback = callback
        activity.supportFragmentManager.beginTransaction().add(fragment, TAG).commitNow()
    }

    /** Headless fragment that starts the picker and receives its result. */
    class PickFragment : Fragment() {
        var callback: SelectCallback? = null

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            val intent = Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE)
            startActivityForResult(intent, REQUEST_PICK)
        }

        @Deprecated("Deprecated in Java")
        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            super.onActivityResult(requestCode, resultCode, data)
            if (requestCode != REQUEST_PICK) return
            val uri = data?.data
            if (resultCode == Activity.RESULT_OK && uri != null) {
                // Always one photo with isOriginal false, while the EasyPhotos album can return
                // several.
                callback?.onResult(arrayListOf(Photo(uri)), false)
            } else {
                callback?.onCancel()
            }
            requireFragmentManager().beginTransaction().remove(this).commit()
        }
    }

    companion object {
        private const val TAG = "easy_photos_album"
        private const val REQUEST_PICK = 1
    }
}
