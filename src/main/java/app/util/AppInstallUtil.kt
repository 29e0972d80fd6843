/*
 * Checks whether a package is installed, downloads an APK into the app's private files directory
 * and hands it to the system installer. The download is subscribed on an io thread, and the body
 * is streamed to disk inside the map step. The install intent is started from the main thread, and
 * only once a file has been written.
 */
package app.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import androidx.core.content.FileProvider
import com.misano.yu.zhuan.wan.network.RxNetworkUtils
import com.misano.yu.zhuan.wan.network.observer.NetworkObserver
import com.misano.yu.zhuan.wan.network.observer.RetryWithDelay
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File

object AppInstallUtil {

    /**
     * 应用是否已安装
     */
    fun isInstalled(context: Context, packageName: String): Boolean =
        try {
            // Only whether the lookup succeeds matters; the returned info is discarded.
            context.packageManager.getPackageInfo(packageName, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }

    /**
     * 下载APK到应用私有目录（失败后重试），再交给安装器
     */
    fun downloadApk(activity: Activity, url: String) {
        // The file is named after the URL's last path segment, so .../files/game.apk becomes
        // filesDir/game.apk. A URL with no path segment falls back to download.apk, and an
        // existing file with the same name is overwritten.
        val file = File(activity.filesDir, Uri.parse(url).lastPathSegment ?: "download.apk")
        // retryWhen sits after map, so each retry subscribes again to the request and rewrites the
        // whole file from the start.
        RxNetworkUtils.downloadApk(url)
            .subscribeOn(Schedulers.io())
            .map { body ->
                body.byteStream().use { input -> file.outputStream().use { input.copyTo(it) } }
                file
            }
            .retryWhen(RetryWithDelay(3, 3))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetworkObserver<File>() {
                override fun onRxNext(t: File) {
                    install(activity, t)
                }

                override fun hideUi() {
                }
            })
    }

    private fun install(activity: Activity, file: File) {
        // The authority must match a FileProvider declared for this app, or getUriForFile throws.
        val uri = FileProvider.getUriForFile(activity, "com.misano.yu.zhuan.wan.dyFileProvider", file)
        val intent = Intent(Intent.ACTION_VIEW)
        intent.setDataAndType(uri, "application/vnd.android.package-archive")
        // The read grant lets the installer open the content URI, which the installer could not
        // open otherwise.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_ACTIVITY_NEW_TASK)
        activity.startActivity(intent)
    }
}
