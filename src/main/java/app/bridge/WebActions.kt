/*
 * Native operations that AppBridge forwards its JavaScript calls to.
 */
package app.bridge

interface WebActions {
    fun downloadApk(url: String, packageName: String)
    fun openUrl(url: String)
    fun launchApp(packageName: String)
    fun getAppInstallStatus(packageName: String): Int
}
