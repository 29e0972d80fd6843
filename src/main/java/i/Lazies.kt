/*
 * Builds Lazy instances. a hands SYNCHRONIZED and PUBLICATION to the standard lazy and creates the
 * unsynchronized implementation directly for NONE; b uses the default mode.
 */
@file:JvmName("d_2")
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package i

import kotlin.LazyThreadSafetyMode
import kotlin.UnsafeLazyImpl

fun <T> a(mode: LazyThreadSafetyMode, initializer: () -> T): Lazy<T> =
    when (mode) {
        LazyThreadSafetyMode.SYNCHRONIZED -> lazy(mode, initializer)
        LazyThreadSafetyMode.PUBLICATION -> lazy(mode, initializer)
        LazyThreadSafetyMode.NONE -> UnsafeLazyImpl(initializer)
    }

fun <T> b(initializer: () -> T): Lazy<T> = lazy(initializer)
