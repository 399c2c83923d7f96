/*
 * Predicate that is true when a joined participant's id equals the id of the stage peer in the
 * event payload.
 */
package io.evbenor.core.controllers.stage

import io.evbenor.core.models.DyteJoinedMeetingParticipant
import io.evbenor.core.socket.events.payloadmodel.InboundMeetingEvent
import io.evbenor.core.socket.events.payloadmodel.inbound.WebSocketWebinarStagePeer

internal class RemovedPeerMatcher(
    private val event: InboundMeetingEvent,
) : ((@ParameterName(name = "it") DyteJoinedMeetingParticipant) -> Boolean) {
    /**
     * A payload of another type makes the cast throw ClassCastException on each call.
     */
    override fun invoke(it: DyteJoinedMeetingParticipant): Boolean =
        it.id == (event.payload as WebSocketWebinarStagePeer).id
}
