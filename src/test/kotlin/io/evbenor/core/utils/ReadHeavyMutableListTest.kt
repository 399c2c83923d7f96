/*
 * Races an adder thread and a reader thread against removeAll with a predicate, fifty times, then
 * checks removeAll's return value on a small list.
 */
package io.evbenor.core.utils

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import kotlin.concurrent.thread

/** Writers never lose each other's changes, readers never fail while others write. */
@RunWith(RobolectricTestRunner::class)
class ReadHeavyMutableListTest {
    @Test
    fun removeByPredicateIsAtomicAgainstConcurrentWritesAndReads() {
        repeat(50) {
            val list = ReadHeavyMutableList<Int>()
            // The negatives -1 to -2000 never overlap the adds 0 to 1999, so the predicate removes
            // only these.
            list.addAll((0 until 2000).map { -1 - it })
            val adder = thread { for (i in 0 until 2000) list.add(i) }
            val reader = thread { repeat(200) { list.forEach { } } }
            // removeAll returns true only once it has removed something; otherwise the loop yields
            // and tries again.
            while (!list.removeAll { it < 0 }) Thread.yield()
            adder.join(); reader.join()
            assertEquals("adds lost", emptyList<Int>(), (0 until 2000).filterNot(list::contains))
            // 2000 means every negative is gone and no add was lost or duplicated.
            assertEquals(2000, list.size)
        }
        val list = ReadHeavyMutableList<Int>().apply { addAll(listOf(1, 2, 3)) }
        // Nothing matches, so false and the list is unchanged.
        assertFalse(list.removeAll { it > 3 })
        // Removes 1 and 3.
        assertTrue(list.removeAll { it % 2 == 1 })
        assertEquals(listOf(2), list.toSafeList())
    }
}
