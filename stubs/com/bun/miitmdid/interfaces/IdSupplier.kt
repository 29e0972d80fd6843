// Stand-in for the MSA OAID SDK's identifier supplier (the SDK is not served by any registry here).
package com.bun.miitmdid.interfaces

interface IdSupplier {
    val oaid: String
}
