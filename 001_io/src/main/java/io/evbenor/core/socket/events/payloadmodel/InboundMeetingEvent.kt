package io.evbenor.core.socket.events.payloadmodel

import io.evbenor.core.socket.events.InboundMeetingEventType

/**
 * A room-node ack or push: its type and the payload decoded for that type (null for types without one).
 */
data class InboundMeetingEvent(
    val eventType: InboundMeetingEventType,
    val payload: BasePayloadModel?
)
