/*
 * Predicate that matches a joined participant by id against the stage peer in the captured inbound
 * event's payload.
 */
package io.evbenor.core.controllers.stage

import io.evbenor.core.models.DyteJoinedMeetingParticipant
import io.evbenor.core.socket.events.payloadmodel.InboundMeetingEvent
import io.evbenor.core.socket.events.payloadmodel.inbound.WebSocketWebinarStagePeer

internal class RejectedPeerMatcher(
    private val event: InboundMeetingEvent,
) : ((@ParameterName(name = "it") DyteJoinedMeetingParticipant) -> Boolean) {
    /**
     * The cast is evaluated per call, so a payload that is not a WebSocketWebinarStagePeer throws
     * ClassCastException.
     */
    override fun invoke(it: DyteJoinedMeetingParticipant): Boolean =
        it.id == (event.payload as WebSocketWebinarStagePeer).id
}
