@file:JvmName("h_2")

package i.i

import java.util.Arrays
import java.util.Collections

fun <T> Array<T>.copyToArrayOfAny(isVarargs: Boolean): Array<*> =
    // only an array whose runtime type is exactly Array<Any?> can be returned without copying
    if (isVarargs && this.javaClass == Array<Any?>::class.java) this as Array<Any?>
    else Arrays.copyOf<Any?, Any?>(this, size, Array<Any?>::class.java)

/**
 * The list is fixed at one element and cannot be changed. A null element is kept.
 */
fun <T> b(element: T): List<T> = Collections.singletonList(element)
