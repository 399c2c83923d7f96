/*
 * Predicate that matches a joined participant whose id equals that of the stage peer in the
 * captured event's payload.
 */
package io.evbenor.core.controllers.stage

import io.evbenor.core.models.DyteJoinedMeetingParticipant
import io.evbenor.core.socket.events.payloadmodel.InboundMeetingEvent
import io.evbenor.core.socket.events.payloadmodel.inbound.WebSocketWebinarStagePeer

internal class WithdrawnPeerMatcher(private val event: InboundMeetingEvent) :
    ((@ParameterName(name = "it") DyteJoinedMeetingParticipant) -> Boolean) {
    /**
     * Casting on every call means a payload that is not a WebSocketWebinarStagePeer throws
     * ClassCastException here.
     */
    override fun invoke(it: DyteJoinedMeetingParticipant): Boolean =
        it.id == (event.payload as WebSocketWebinarStagePeer).id
}
