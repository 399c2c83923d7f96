/*
 * Presents a CopyOnWriteArrayList as a MutableList. Reads go straight to the backing list with no
 * locking, and every mutation runs under a single ReentrantLock. Iterators see a snapshot, so
 * iterating while other threads write never throws ConcurrentModificationException. The lock makes
 * writers take turns, so the filter, clear and refill in removeAll(predicate) cannot interleave
 * with other mutations made through this class.
 */
package io.evbenor.core.utils

import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/**
 * A thread-safe MutableList implementation optimized for scenarios with frequent reads and infrequent writes.
 *
 * Uses CopyOnWriteArrayList.
 */
internal class ReadHeavyMutableList<T : Any> : MutableList<T> {
    /**
     * Single CopyOnWriteArrayList calls are already atomic, so this lock matters for compound
     * updates.
     */
    private val lock = ReentrantLock()
    private var internalList = CopyOnWriteArrayList<T>()

    override val size: Int
        get() = internalList.size

    override fun get(index: Int): T = internalList[index]

    override fun isEmpty(): Boolean = internalList.isEmpty()

    override fun contains(element: T): Boolean = internalList.contains(element)

    /**
     * Iterates a snapshot taken when the iterator is created. Calling remove on that iterator
     * throws UnsupportedOperationException.
     */
    override fun iterator(): MutableIterator<T> = internalList.iterator()

    override fun containsAll(elements: Collection<T>): Boolean = internalList.containsAll(elements)

    override fun indexOf(element: T): Int = internalList.indexOf(element)

    override fun lastIndexOf(element: T): Int = internalList.lastIndexOf(element)

    override fun listIterator(): MutableListIterator<T> = internalList.listIterator()

    override fun listIterator(index: Int): MutableListIterator<T> = internalList.listIterator(index)

    override fun add(element: T): Boolean =
        lock.withLock {
            internalList.add(element)
        }

    override fun add(
        index: Int,
        element: T,
    ) = lock.withLock {
        internalList.add(index, element)
    }

    override fun addAll(
        index: Int,
        elements: Collection<T>,
    ): Boolean =
        lock.withLock {
            internalList.addAll(index, elements)
        }

    override fun addAll(elements: Collection<T>): Boolean =
        lock.withLock {
            internalList.addAll(elements)
        }

    override fun clear() =
        lock.withLock {
            internalList.clear()
        }

    override fun remove(element: T): Boolean =
        lock.withLock {
            internalList.remove(element)
        }

    override fun removeAll(elements: Collection<T>): Boolean =
        lock.withLock {
            // The set gives constant-time membership checks instead of scanning the argument
            // collection once per element.
            internalList.removeAll(elements.toSet())
        }

    override fun removeAt(index: Int): T =
        lock.withLock {
            internalList.removeAt(index)
        }

    override fun retainAll(elements: Collection<T>): Boolean =
        lock.withLock {
            internalList.retainAll(elements.toSet())
        }

    override fun set(
        index: Int,
        element: T,
    ): T =
        lock.withLock {
            internalList.set(index, element)
        }

    /**
     * Returns a detached copy, unlike the usual subList view, so changes to it never reach this
     * list.
     */
    override fun subList(
        fromIndex: Int,
        toIndex: Int,
    ): MutableList<T> = internalList.subList(fromIndex, toIndex).toMutableList()

    /**
     * Hands out the backing list itself with no copy.
     */
    fun toSafeList(): List<T> = internalList

    /**
     * Example: with 5 elements and 2 matches, the 3 survivors replace the contents and the call
     * returns true. With no matches it returns false and writes nothing.
     */
    fun removeAll(predicate: (T) -> Boolean): Boolean =
        lock.withLock {
            val currentSize = internalList.size
            val listToRetain = internalList.filterNot(predicate)
            if (listToRetain.size == currentSize) return false
            internalList.apply {
                clear()
                addAll(listToRetain)
            }
            return true
        }
}
