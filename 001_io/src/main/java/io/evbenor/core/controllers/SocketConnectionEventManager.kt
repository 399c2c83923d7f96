/*
 * Registers connection listeners and fans events out to them by queuing every change and delivery
 * onto one dedicated thread, so the set needs no lock and calls take effect in submission order.
 */
package io.evbenor.core.controllers

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.newSingleThreadContext

internal class SocketConnectionEventManager {
    // Single-threaded scope so listener changes and event delivery happen in order
    private var eventSerialScope = CoroutineScope(newSingleThreadContext("SocketEventSerialScope"))
    private val connectionListeners = mutableSetOf<SocketConnectionListener>()

    /**
     * Adding a listener twice keeps one entry; add and remove return before the change applies.
     */
    fun addConnectionListener(listener: SocketConnectionListener) {
        eventSerialScope.launch {
            connectionListeners.add(listener)
        }
    }

    fun removeConnectionListener(listener: SocketConnectionListener) {
        eventSerialScope.launch {
            connectionListeners.remove(listener)
        }
    }

    fun submitConnectionEvent(connectionEvent: SocketConnectionEvent) {
        eventSerialScope.launch {
            connectionListeners.forEach { it.onConnectionEvent(connectionEvent) }
        }
    }
}
