@file:JvmName("d_2")

package i

import kotlin.LazyThreadSafetyMode
import kotlin.SafePublicationLazyImpl
import kotlin.SynchronizedLazyImpl
import kotlin.UnsafeLazyImpl

/**
 * Each mode maps to its own implementation. Only SYNCHRONIZED locks during initialization.
 */
fun <T> a(mode: LazyThreadSafetyMode, initializer: () -> T): Lazy<T> =
    when (mode) {
        LazyThreadSafetyMode.SYNCHRONIZED -> SynchronizedLazyImpl(initializer)
        LazyThreadSafetyMode.PUBLICATION -> SafePublicationLazyImpl(initializer)
        LazyThreadSafetyMode.NONE -> UnsafeLazyImpl(initializer)
    }

/**
 * Same as a(SYNCHRONIZED, initializer).
 */
fun <T> b(initializer: () -> T): Lazy<T> = SynchronizedLazyImpl(initializer)
