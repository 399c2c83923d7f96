/*
 * Predicate that matches a joined participant whose id equals the id carried in an inbound
 * stage-peer event.
 */
package io.evbenor.core.controllers.stage

import io.evbenor.core.models.DyteJoinedMeetingParticipant
import io.evbenor.core.socket.events.payloadmodel.InboundMeetingEvent
import io.evbenor.core.socket.events.payloadmodel.inbound.WebSocketWebinarStagePeer

private class StageRoomNodeControllerSetupEvents7AcceptedPeerMatcher(
    private val event: InboundMeetingEvent
) : (DyteJoinedMeetingParticipant) -> Boolean {
    override fun invoke(it: DyteJoinedMeetingParticipant): Boolean {
        // The cast throws ClassCastException when the event payload is any other type.
        return it.id == (event.payload as WebSocketWebinarStagePeer).id
    }
}
