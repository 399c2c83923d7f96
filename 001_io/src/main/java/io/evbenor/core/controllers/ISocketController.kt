package io.evbenor.core.controllers

import io.evbenor.core.socket.SocketConnectionEventListener
import io.evbenor.core.socket.SocketMessageEventListener
import io.evbenor.core.socket.events.InboundMeetingEventType
import io.evbenor.core.socket.events.OutboundMeetingEventType
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

/**
 * The sending methods return the response as a raw string that may be null, and the caller parses
 * it. Message listeners are keyed by event type, so removal must name the type they were added
 * under.
 */
interface ISocketController {

    /**
     * Disconnect the current connection.
     */
    fun disconnect()

    /**
     * Send a message and wait for its response.
     */
    suspend fun sendMessage(
        outboundMeetingEventType: OutboundMeetingEventType,
        payload: JsonElement?
    ): String?

    suspend fun sendMessage(
        payload: JsonElement?
    ): String?

    /**
     * Send a message without waiting for a response.
     */
    suspend fun sendMessageAsync(
        outboundMeetingEventType: OutboundMeetingEventType,
        payload: JsonElement?
    )

    /**
     * Unlike sendMessage, the payload here must be a non-null JsonObject, and no event type is
     * passed separately.
     */
    suspend fun sendMessageSyncGeneric(
        payload: JsonObject
    ): String?

    /**
     * Add connection listeners
     */
    fun addConnectionListener(listener: SocketConnectionEventListener)

    /**
     * Remove connection listeners for connection state observer.
     */
    fun removeConnectionListener(listener: SocketConnectionEventListener)

    /**
     * Add message event observer for socket server.
     */
    fun addMessageEventListener(
        event: InboundMeetingEventType,
        listener: SocketMessageEventListener
    )

    /**
     * Remove message event observer for socket server
     */
    fun removeMessageEventListener(
        event: InboundMeetingEventType,
        listener: SocketMessageEventListener
    )

    fun clear()
}
