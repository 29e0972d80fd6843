/*
 * Robolectric JUnit tests that pin down helpers from packages i and i.i only by what can be
 * observed: the class names of lazy holders, the identity of thrown and returned objects, the
 * runtime type of arrays and whether a list can be changed. The tests share no state and can run
 * in any order.
 */
package i

import i.i.copyToArrayOfAny
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import i.i.b as listOfOne

@RunWith(RobolectricTestRunner::class)
class HelpersTest {

    @Test
    fun lazyPerMode() {
        val expected = mapOf(
            LazyThreadSafetyMode.SYNCHRONIZED to "SynchronizedLazyImpl",
            LazyThreadSafetyMode.PUBLICATION to "SafePublicationLazyImpl",
            LazyThreadSafetyMode.NONE to "UnsafeLazyImpl"
        )
        for ((mode, impl) in expected) {
            var runs = 0
            val lazy = a(mode) { ++runs }
            assertEquals(impl, lazy.javaClass.simpleName)
            // The first read runs the initializer and yields 1. If the second read ran it again,
            // it would yield 2, and the sum would be 1 + 2 - 1 = 2 instead of 1 + 1 - 1 = 1.
            assertEquals(1, lazy.value + lazy.value - 1)
        }
        assertEquals("SynchronizedLazyImpl", b { 1 }.javaClass.simpleName)
    }

    @Test
    fun boxedFailureIsThrownAndAnythingElseReturns() {
        val failure = IllegalStateException("boxed")
        try {
            b(a(failure))
            fail()
        } catch (e: IllegalStateException) {
            // assertSame needs the very same instance, so a wrapped or copied exception fails the
            // test.
            assertSame(failure, e)
        }
        b("value")
        b(null)
    }

    @Test
    fun addSuppressedSkipsItself() {
        val error = Exception("main")
        val other = Exception("other")
        error.addSuppressed(error)
        error.addSuppressed(other)
        assertArrayEquals(arrayOf<Throwable>(other), error.suppressed)
    }

    @Test
    fun copyToArrayOfAnyKeepsOnlyVarargsArrayOfAny() {
        val any = arrayOf<Any?>(1, "a")
        assertSame(any, any.copyToArrayOfAny(true))
        assertNotSame(any, any.copyToArrayOfAny(false))
        val strings = arrayOf("a")
        val copy = strings.copyToArrayOfAny(true)
        // The runtime class must be Object[], not String[], even though the elements compare
        // equal.
        assertEquals(Array<Any?>::class.java, copy.javaClass)
        assertArrayEquals(strings, copy)
    }

    @Test
    fun oneElementListKeepsNullAndRefusesChanges() {
        val list = listOfOne<String?>(null)
        assertEquals(listOf(null), list)
        // The cast lets add compile. The empty catch is the passing path, and fail() is reached
        // only if add succeeds.
        try {
            (list as MutableList<String?>).add("x")
            fail()
        } catch (e: UnsupportedOperationException) {
        }
    }
}
