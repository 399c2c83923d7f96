package io.evbenor.core

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.newSingleThreadContext
import kotlinx.coroutines.runBlocking

/**
 * Map wrapper that runs every read and write on a single-thread coroutine scope,
 * so the underlying map can be shared between threads.
 */
class ThreadSafeMap<K, V> {
    private val map = mutableMapOf<K, V>()
    val serialScope = CoroutineScope(newSingleThreadContext("synchronizationPool"))

    /**
     * Blocks the caller until the serial thread runs the read; calling this from serialScope
     * itself would deadlock.
     */
    fun get(key: K): V? = runBlocking { serialScope.async { map[key] }.await() }

    operator fun set(key: K, value: V) {
        // Doesn't wait, but a later get still sees the write because the single thread runs tasks
        // in order.
        serialScope.launch { map[key] = value }
    }

    fun getOrElse(key: K, execute: () -> V): V {
        // A stored null also falls through; execute's result is not stored.
        return get(key) ?: execute()
    }

    fun remove(key: K): V? = runBlocking { serialScope.async { map.remove(key) }.await() }

    fun getValue(key: K): V {
        return get(key) ?: throw NoSuchElementException()
    }
}
