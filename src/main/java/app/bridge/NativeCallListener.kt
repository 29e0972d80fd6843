/*
 * Callback through which NativeBridge hands JavaScript's URL string to native code.
 */
package app.bridge

/**
 * JS调用Native回调
 */
interface NativeCallListener {

    fun onCallNative(url: String?)

}
