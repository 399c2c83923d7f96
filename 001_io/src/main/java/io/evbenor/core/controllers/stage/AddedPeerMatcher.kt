/*
 * Predicate that matches a joined participant whose id equals the id of the stage peer carried in
 * an inbound event's payload.
 */
package io.evbenor.core.controllers.stage

import io.evbenor.core.models.DyteJoinedMeetingParticipant
import io.evbenor.core.socket.events.payloadmodel.InboundMeetingEvent
import io.evbenor.core.socket.events.payloadmodel.inbound.WebSocketWebinarStagePeer

internal class AddedPeerMatcher(
    private val event: InboundMeetingEvent,
) : ((@ParameterName(name = "it") DyteJoinedMeetingParticipant) -> Boolean) {
    /**
     * The payload is cast on every call, so a payload of any other type makes this throw
     * ClassCastException.
     */
    override fun invoke(it: DyteJoinedMeetingParticipant): Boolean =
        it.id == (event.payload as WebSocketWebinarStagePeer).id
}
