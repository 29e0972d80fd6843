/*
 * a wraps an exception as a failed Result value, and b rethrows that exception.
 */
@file:JvmName("e_2")
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package i

import kotlin.Result

fun a(exception: Throwable): Any = Result.Failure(exception)

fun b(result: Any?) {
    if (result is Result.Failure) {
        throw result.exception
    }
}
