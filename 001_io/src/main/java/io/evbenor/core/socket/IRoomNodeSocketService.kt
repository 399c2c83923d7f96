/*
 * Declares the contract for the internal room node socket: opening and closing the connection, and
 * sending outbound meeting events. A send can wait for a raw reply, a parsed payload or a Result,
 * or return without any reply. Callers can also register listeners for connection changes and for
 * specific inbound event types, and refreshUrl retargets the connection for a new peer id.
 */
package io.evbenor.core.socket

import io.evbenor.core.DyteError
import io.evbenor.core.Result
import io.evbenor.core.socket.events.InboundMeetingEventType
import io.evbenor.core.socket.events.OutboundMeetingEventType
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

internal interface IRoomNodeSocketService {
    suspend fun connect()
    fun disconnect()

    suspend fun sendMessage(
        outboundMeetingEventType: OutboundMeetingEventType,
        payload: JsonElement?,
    ): String

    suspend fun <T> sendMessageParsed(
        outboundMeetingEventType: OutboundMeetingEventType,
        payload: JsonElement?,
    ): T

    /**
     * In RoomNodeSocketService, a missing or timed-out reply comes back as a Failure instead of an
     * exception.
     */
    suspend fun sendPacket(
        outboundMeetingEventType: OutboundMeetingEventType,
        payload: JsonElement?,
    ): Result<String, DyteError>

    suspend fun sendMessageAsync(outboundMeetingEventType: OutboundMeetingEventType, payload: JsonElement?)
    suspend fun sendMessageSyncGeneric(payload: JsonObject): String
    fun addConnectionListener(listener: SocketConnectionEventListener)
    fun removeConnectionListener(listener: SocketConnectionEventListener)
    fun addMessageEventListener(event: InboundMeetingEventType, listener: SocketMessageEventListener)
    fun removeMessageEventListener(event: InboundMeetingEventType, listener: SocketMessageEventListener)
    fun clear()
    fun refreshUrl(peerId: String)
}
