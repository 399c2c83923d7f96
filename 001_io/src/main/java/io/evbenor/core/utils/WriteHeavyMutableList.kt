/*
 * A loop sees the elements as they were when it began; adds or clears made during the loop show up
 * only in the next iteration. Each iteration pays for a full copy of the list, while add, addAll,
 * clear and isNotEmpty only hold the lock briefly.
 */
package io.evbenor.core.utils

import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/**
 * A thread-safe list for frequent writes: writes and reads share one lock over a plain ArrayList,
 * and iteration walks a snapshot taken under that lock.
 */
internal class WriteHeavyMutableList<T : Any> : Iterable<T> {
    private val lock = ReentrantLock()
    private val internalList = ArrayList<T>()

    fun add(element: T): Boolean = lock.withLock { internalList.add(element) }

    fun addAll(elements: Collection<T>): Boolean = lock.withLock { internalList.addAll(elements) }

    fun clear() = lock.withLock { internalList.clear() }

    fun isNotEmpty(): Boolean = lock.withLock { internalList.isNotEmpty() }

    override fun iterator(): Iterator<T> = lock.withLock { ArrayList(internalList) }.iterator()
}
