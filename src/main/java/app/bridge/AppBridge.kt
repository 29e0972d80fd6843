/*
 * Exposes four methods to JavaScript in a WebView and forwards each one to the WebActions given at
 * construction, returning the install status unchanged. The WebView calls these methods on a
 * background thread, not the main thread.
 */
package app.bridge

import android.util.Log
import android.webkit.JavascriptInterface

class AppBridge(private var actions: WebActions) {

    @JavascriptInterface
    fun checkAppInstalled(packageName: String): Int {
        return actions.getAppInstallStatus(packageName)
    }

    @JavascriptInterface
    fun downloadAndInstall(url: String, packageName: String) {
        Log.e("MainActivity", "downloadAndInstall url=$url ,, packageName=$packageName")
        actions.downloadApk(url, packageName)
    }

    @JavascriptInterface
    fun openBrowser(url: String) {
        Log.e("MainActivity", "openBrowser url=$url")
        actions.openUrl(url)
    }

    @JavascriptInterface
    fun startApp(packageName: String) {
        Log.e("MainActivity", "startApp packageName=$packageName")
        actions.launchApp(packageName)
    }
}
