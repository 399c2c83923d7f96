/*
 * Holds the socket.io event name used for every outgoing room-node request.
 */
package io.evbenor.core.socket.events.payloadmodel

/**
 * socket.io events the client emits: every request goes out as SEND_MESSAGE, data
 * {"type": <method>, "payload": ...}, answered through its ack.
 */
enum class OutboundMeetingEvents(val eventName: String) {
    SEND_MESSAGE("event://client-simple-message")
}
