package io.evbenor.core.controllers

import io.evbenor.core.socket.SocketConnectionEvent
import io.evbenor.core.socket.SocketEvent
import io.evbenor.core.socket.SocketIoConnectionEventAdapter
import io.evbenor.core.socket.events.InboundMeetingEventType
import io.evbenor.core.socket.events.payloadmodel.InboundMeetingEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.newSingleThreadContext

/**
 * <p>SocketEventManager is responsible for broadcasting events submitted through the submitEvent methods.</p>
 * <p>To add a listener use suitable [addMessageEventListener] or [addConnectionEventListener] depending on type of event.</p>
 * <p>The event dispatch and submissions are done serially. Only one event is processed at a time.</p>
 */
internal class SocketEventManager {
    // Coroutine Scope in which all events will be dispatched and responses will be handled already running serially
    private var eventSerialScope = CoroutineScope(newSingleThreadContext("SocketEventSerialScope"))

    // Connection event listeners are stored in a set and can be removed through listener reference
    private val connectionEventListeners: MutableSet<SocketConnectionEventListener> = mutableSetOf()

    // Message event listeners are mapped against a specific event type
    private val messageEventListeners: MutableMap<InboundMeetingEventType, MutableSet<SocketMessageEventListener>> = hashMapOf()

    // Converts socket event to connection event if meaningful
    private val socketIoConnectionEventAdapter = SocketIoConnectionEventAdapter()

    /**
     * Add connection event listener
     * @param listener The connection event listener
     */
    fun addConnectionEventListener(listener: SocketConnectionEventListener) {
        // Mutation runs on the serial scope so it never races a dispatch loop iterating the same
        // set; the listener is only registered once the launched block runs.
        eventSerialScope.launch {
            connectionEventListeners.add(listener)
        }
    }

    /**
     * Remove connection event listener
     * @param listener The connection event listener
     */
    fun removeConnectionEventListener(listener: SocketConnectionEventListener) {
        // Removal is queued behind any dispatch already launched, so a listener may still receive
        // events submitted before this call.
        eventSerialScope.launch {
            connectionEventListeners.remove(listener)
        }
    }

    /**
     * Dispatch connection event to listeners
     * @param socketIoConnectionEvent Event to dispatch
     */
    fun submitConnectionEvent(socketIoConnectionEvent: SocketEvent<*>) {
        eventSerialScope.launch {
            // The adapter may return null for socket events that carry no connection meaning;
            // those are dropped without notifying anyone.
            val connectionEvent =
                socketIoConnectionEventAdapter.onSocketIoEvent(socketIoConnectionEvent)

            if (connectionEvent != null) {
                connectionEventListeners.forEach { connectionEventListener ->
                    connectionEventListener.onConnectionEvent(connectionEvent)
                }
            }
        }
    }

    /**
     * Add message event listener for an inbound event
     * @param event The inbound event type
     * @param listener The listener to be notified for the event
     */
    fun addMessageEventListener(
        event: InboundMeetingEventType,
        listener: SocketMessageEventListener
    ) {
        eventSerialScope.launch {
            // Get list of registered listeners for event
            val existingEventListeners = messageEventListeners.get(event)

            // If listeners already set, add to that. Else create new set and add
            if (null == existingEventListeners) {
                // Listeners are kept in a set, so adding the same listener twice for one event
                // type still delivers each event to it once.
                val newEventListenersSet = mutableSetOf<SocketMessageEventListener>()
                newEventListenersSet.add(listener)
                messageEventListeners[event] = newEventListenersSet
            } else {
                existingEventListeners.add(listener)
            }
        }
    }

    /**
     * Removes a mapped listener if exists
     * @param event The inbound event type
     * @param listener The listener to be removed
     */
    fun removeMessageEventListener(
        event: InboundMeetingEventType,
        listener: SocketMessageEventListener
    ) {
        eventSerialScope.launch {
            // An absent event type or unregistered listener is a no-op; an emptied set stays in
            // the map.
            messageEventListeners[event]?.remove(listener)
        }
    }

    /**
     * Notify all listeners registered for the message event type
     * @param messageEvent InboundMeetingEvent object
     */
    fun submitMessageEvent(messageEvent: InboundMeetingEvent) {
        // Events are handled in submission order on one thread, and each one finishes before the
        // next starts.
        eventSerialScope.launch {
            notifyMessageEventListeners(messageEvent)
        }
    }

    private suspend fun notifyMessageEventListeners(messageEvent: InboundMeetingEvent) {
        // Shortcut when no message listener of any type is registered.
        if (messageEventListeners.isEmpty()) return

        val eventListeners = messageEventListeners.get(messageEvent.eventType)

        if (null == eventListeners || eventListeners.isEmpty())
            return

        // Each suspending listener is awaited in turn, so a slow listener delays all later
        // listeners and events.
        eventListeners.toList().forEach { listener ->
            listener.onMessageEvent(messageEvent)
        }
    }

    /**
     * Clear already added listeners
     */
    fun clear() {
        // Like the other mutators this runs on the serial scope, so it never overlaps a dispatch
        // in progress.
        eventSerialScope.launch {
            messageEventListeners.clear()
            connectionEventListeners.clear()
        }
    }
}
