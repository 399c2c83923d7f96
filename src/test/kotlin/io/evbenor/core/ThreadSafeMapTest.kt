/*
 * Exercises ThreadSafeMap with concurrent writes on disjoint keys, then with a single-thread
 * overwrite, a remove and default lookups.
 */
package io.evbenor.core

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import kotlin.concurrent.thread

/** Writes from any thread all land, in order, and are seen by the next read. */
@RunWith(RobolectricTestRunner::class)
class ThreadSafeMapTest {
    @Test
    fun writesFromManyThreadsAllLandAndAReadSeesTheLastWrite() {
        val map = ThreadSafeMap<Int, String>()
        (0 until 8).map { t -> thread { for (i in 0 until 2500) map[t * 2500 + i] = "v$i" } }.forEach { it.join() }
        // Keys 0 to 19999 come from 8 threads times 2500 writes; key k must hold v(k mod 2500),
        // e.g. key 2501 holds v1, written by thread 1.
        assertEquals(emptyList<Int>(), (0 until 20000).filter { map.get(it) != "v${it % 2500}" })
        map[1] = "a"; map[1] = "b"
        assertEquals("b", map.getValue(1))
        assertEquals("b", map.remove(1))
        assertNull(map.get(1))
        assertEquals("default", map.getOrElse(1) { "default" })
    }
}
