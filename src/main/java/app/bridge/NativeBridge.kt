/*
 * Passes a URL string from JavaScript to the listener; the call is dropped when the listener is
 * null.
 */
package app.bridge

import android.util.Log
import android.webkit.JavascriptInterface

class NativeBridge(private var listener: NativeCallListener?) {

    @JavascriptInterface
    fun callNative(url: String) {
        Log.e("MainActivity", "callNative=$url")
        listener?.onCallNative(url)
    }
}
