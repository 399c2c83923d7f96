/*
 * Turns a raw room-node message string into a typed InboundMeetingEvent.
 */
package io.evbenor.core.socket

import io.evbenor.core.socket.events.payloadmodel.InboundMeetingEvent

/**
 * Reads a room-node ack or push, {"type": "websocket/...", "payload": {...}}.
 */
interface ISocketMessageResponseParser {
    fun parseResponse(response: String): InboundMeetingEvent
}
