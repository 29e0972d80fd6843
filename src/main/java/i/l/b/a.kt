/*
 * Gives Java callers a static entry point for Throwable.addSuppressed.
 */
package i.l.b

/**
 * Adds exception to throwable as suppressed.
 */
object a {
    @JvmStatic
    fun a(throwable: Throwable, exception: Throwable) {
        throwable.addSuppressed(exception)
    }
}
