package e

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.fail
import org.junit.Test
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicInteger

class LazyAndPairTest {
    @Test
    fun pairEqualityHashAndText() {
        assertEquals(c("a", 1), c("a", 1))
        assertNotEquals(c("a", 1), c("a", 2))
        assertEquals(31 * "a".hashCode() + 1, c("a", 1).hashCode())
        assertEquals(0, c(null, null).hashCode())
        assertEquals("(a, null)", c("a", null).toString())
    }

    @Test
    fun failureHoldsItsException() {
        val boom = IllegalStateException("boom")
        assertSame(boom, d_2.a(d_2.a(boom)))
        assertNull(d_2.a("value"))
    }

    @Test
    fun lazyRetriesAfterAThrowAndComputesOnce() {
        val calls = AtomicInteger()
        val lazy = e_2({ if (calls.incrementAndGet() == 1) throw IllegalStateException("first") else "ready" })
        assertEquals("Lazy value not initialized yet.", lazy.toString())
        try {
            lazy.value
            fail()
        } catch (expected: IllegalStateException) {
        }
        assertEquals("Lazy value not initialized yet.", lazy.toString())
        assertEquals("ready", lazy.value)
        assertEquals("ready", lazy.toString())
        assertEquals(2, calls.get())
    }

    @Test
    fun twoThreadsShareOneComputation() {
        val calls = AtomicInteger()
        val started = CountDownLatch(1)
        val lazy = e_2({ started.countDown(); Thread.sleep(200); Any().also { calls.incrementAndGet() } })
        val results = arrayOfNulls<Any>(2)
        val threads = (0..1).map { i -> Thread { results[i] = lazy.value } }
        threads[0].start()
        started.await()
        threads[1].start()
        threads.forEach { it.join() }
        assertEquals(1, calls.get())
        assertSame(results[0], results[1])
    }
}
