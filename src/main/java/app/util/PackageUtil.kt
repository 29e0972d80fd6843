/*
 * Reads this app's own versionCode through the deprecated integer field of its package info.
 */
package app.util

import android.content.Context

object PackageUtil {

    /**
     * 本应用的versionCode
     */
    @Suppress("DEPRECATION")
    fun getVersionCode(context: Context): Int =
        context.packageManager.getPackageInfo(context.packageName, 0).versionCode
}
