/*
 * Controls the socket lifecycle and sends messages synchronously, returning a String for each
 * send.
 */
package io.evbenor.core.controllers

import io.evbenor.core.socket.events.OutboundMeetingEventType
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

internal interface ISocketController {
    fun connect()
    fun disconnect()
    /**
     * The payload may be null when an event needs no body.
     */
    fun sendMessageSync(
        outboundMeetingEventType: OutboundMeetingEventType,
        payload: JsonElement?
    ): String

    /**
     * Sends an already built JSON object with no separate event type argument.
     */
    fun sendMessageSyncGeneric(payload: JsonObject): String
}
