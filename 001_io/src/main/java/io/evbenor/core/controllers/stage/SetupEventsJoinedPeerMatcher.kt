package io.evbenor.core.controllers.stage

import io.evbenor.core.models.DyteJoinedMeetingParticipant
import io.evbenor.core.socket.events.payloadmodel.InboundMeetingEvent
import io.evbenor.core.socket.events.payloadmodel.inbound.WebSocketWebinarRequestToJoinPeerAdded

/**
 * Checks if the id of a [DyteJoinedMeetingParticipant] matches the id
 * in the [event]'s payload.
 */
internal class SetupEventsJoinedPeerMatcher(
    private val event: InboundMeetingEvent
) : (DyteJoinedMeetingParticipant) -> Boolean {

    /**
     * Throws ClassCastException if the event payload is not a
     * WebSocketWebinarRequestToJoinPeerAdded, so use it only for that event type.
     */
    override fun invoke(it: DyteJoinedMeetingParticipant): Boolean {
        return it.id ==
                (event.payload as WebSocketWebinarRequestToJoinPeerAdded).id
    }
}
