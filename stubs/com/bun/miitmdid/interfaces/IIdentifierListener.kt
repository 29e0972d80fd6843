// Stand-in for the MSA OAID SDK's listener (the SDK is not served by any registry here).
package com.bun.miitmdid.interfaces

interface IIdentifierListener {
    fun OnSupport(isSupport: Boolean, idSupplier: IdSupplier?)
}
