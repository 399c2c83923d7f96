/*
 * Keeps socket listener registrations and fans events out to them. It holds one set of connection
 * listeners and, for each inbound event type, a set of message listeners. Each public method only
 * launches a coroutine on eventSerialScope, a single-thread context, so the collections are
 * touched from that one thread and changes take effect in the order they were launched. Because
 * listeners are kept in sets, registering the same listener twice has no extra effect.
 */
package io.evbenor.core.socket

import io.evbenor.core.socket.events.InboundMeetingEventType
import io.evbenor.core.socket.events.payloadmodel.InboundMeetingEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.newSingleThreadContext

internal class SocketEventManager {

    private var eventSerialScope = CoroutineScope(newSingleThreadContext("SocketEventSerialScope"))

    private val connectionEventListeners = mutableSetOf<SocketConnectionEventListener>()

    /**
     * Removing the last listener for a type leaves an empty set under that type;
     * notifyMessageEventListeners treats that the same as a missing entry.
     */
    private val messageEventListeners = mutableMapOf<InboundMeetingEventType, MutableSet<SocketMessageEventListener>>()

    fun addConnectionEventListener(listener: SocketConnectionEventListener) {
        eventSerialScope.launch {
            connectionEventListeners.add(listener)
        }
    }

    fun removeConnectionEventListener(listener: SocketConnectionEventListener) {
        eventSerialScope.launch {
            connectionEventListeners.remove(listener)
        }
    }

    /**
     * Calls each listener in turn on the serial thread; onConnectionEvent does not suspend, so the
     * set cannot change during the loop.
     */
    fun submitConnectionEvent(socketIoConnectionEvent: SocketConnectionEvent) {
        eventSerialScope.launch {
            connectionEventListeners.forEach { it.onConnectionEvent(socketIoConnectionEvent) }
        }
    }

    fun addMessageEventListener(event: InboundMeetingEventType, listener: SocketMessageEventListener) {
        eventSerialScope.launch {
            val existingEventListeners = messageEventListeners[event]
            if (existingEventListeners == null) {
                val newEventListenersSet = mutableSetOf<SocketMessageEventListener>()
                newEventListenersSet.add(listener)
                messageEventListeners[event] = newEventListenersSet
            } else {
                existingEventListeners.add(listener)
            }
        }
    }

    fun removeMessageEventListener(event: InboundMeetingEventType, listener: SocketMessageEventListener) {
        eventSerialScope.launch {
            messageEventListeners[event]?.remove(listener)
        }
    }

    fun submitMessageEvent(messageEvent: InboundMeetingEvent) {
        eventSerialScope.launch {
            notifyMessageEventListeners(messageEvent)
        }
    }

    private suspend fun notifyMessageEventListeners(messageEvent: InboundMeetingEvent) {
        if (messageEventListeners.isEmpty()) {
            return
        }

        val eventListeners = messageEventListeners[messageEvent.eventType]
        if (eventListeners.isNullOrEmpty()) {
            return
        }

        // Iterates a snapshot because onMessageEvent may suspend, which lets queued add or remove
        // coroutines run and change the set mid-loop; each listener is awaited before the next one
        // is called.
        eventListeners.toList().forEach { it.onMessageEvent(messageEvent) }
    }

    /**
     * Like the other methods this runs on the serial scope, so it never overlaps a dispatch in
     * progress.
     */
    fun clear() {
        eventSerialScope.launch {
            connectionEventListeners.clear()
            messageEventListeners.clear()
        }
    }
}
