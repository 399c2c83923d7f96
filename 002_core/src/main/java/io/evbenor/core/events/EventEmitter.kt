package io.evbenor.core.events

import io.evbenor.core.listeners.EventListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.newSingleThreadContext
import kotlinx.coroutines.runBlocking
import kotlin.coroutines.EmptyCoroutineContext

open class EventEmitter<T : EventListener> {
    private val listeners = mutableSetOf<T>()
    private val listenersMainThread = mutableSetOf<T>()

    /**
     * Set changes and emission passes all run on this one thread, so they never overlap.
     */
    private val serialScope = CoroutineScope(newSingleThreadContext("GenericEmitter"))

    @Volatile
    private var serialThread: Thread? = null

    internal fun copy(e: EventEmitter<T>) {
        serialScope.launch {
            listeners.addAll(e.listeners)
            listenersMainThread.addAll(e.listenersMainThread)
        }
    }

    /**
     * Registration is queued rather than immediate: the listener joins the set only once this
     * coroutine runs on the serial thread.
     */
    fun addListener(listener: T) {
        serialScope.launch {
            listeners.add(listener)
        }
    }

    fun removeListener(listener: T) {
        serialScope.launch {
            listeners.remove(listener)
        }
    }

    fun dispose() {
        serialScope.launch {
            listeners.clear()
            listenersMainThread.clear()
        }
    }

    fun addMainThreadListener(listener: T) {
        serialScope.launch {
            listenersMainThread.add(listener)
        }
    }

    fun removeMainThreadListener(listener: T) {
        serialScope.launch {
            listenersMainThread.remove(listener)
        }
    }

    /**
     * Blocks the caller until every plain listener has run; main-thread listeners are only
     * scheduled and may run after this returns.
     */
    open fun emitEvent(event: (T) -> Unit) {
        // using a single thread for emitting events guarantees that passes through the set never run concurrently.
        // This is crucial for maintaining the integrity of the for loop. Iterating over a set while adding or removing elements will result in a ConcurrentModificationException unless the collection is specifically designed for concurrent access
        val onSerial = Thread.currentThread() === serialThread
        runBlocking(if (onSerial) EmptyCoroutineContext else serialScope.coroutineContext) {
            serialThread = Thread.currentThread()
            listeners.forEach {
                event(it)
            }
            val mainScope = CoroutineScope(Dispatchers.Main)
            listenersMainThread.forEach {
                mainScope.launch {
                    event(it)
                }
            }
        }
    }
}
