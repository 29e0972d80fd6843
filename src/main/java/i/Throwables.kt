/*
 * Passes the pair to i.l.b.a.a unless both are the same object.
 */
@file:JvmName("a")

package i

fun Throwable.addSuppressed(exception: Throwable) {
    if (this !== exception) {
        i.l.b.a.a(this, exception)
    }
}
