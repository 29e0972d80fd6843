// Stand-in for the MSA OAID SDK's entry point (the SDK is not served by any registry here).
// No vendor identifier service exists on this host, so every device is unsupported.
package com.bun.miitmdid.core

import android.content.Context
import com.bun.miitmdid.interfaces.IIdentifierListener

object MdidSdkHelper {

    /** The SDK's result code for a device without an identifier service. */
    const val INIT_ERROR_DEVICE_NOSUPPORT = 1008612

    /**
     * Tells the listener the device is unsupported and returns [INIT_ERROR_DEVICE_NOSUPPORT].
     */
    @JvmStatic
    fun InitSdk(context: Context, logOn: Boolean, listener: IIdentifierListener): Int {
        listener.OnSupport(false, null)
        return INIT_ERROR_DEVICE_NOSUPPORT
    }
}
