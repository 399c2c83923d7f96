package io.evbenor.core.controllers.stage

import io.evbenor.core.models.DyteJoinedMeetingParticipant
import io.evbenor.core.socket.events.payloadmodel.outbound.WebSocketJoinStageRequestedPeer

/**
 * Checks if the id of a [DyteJoinedMeetingParticipant] equals the id of the [waitingPeer].
 */
internal class OnRoomJoinedPeerMatcher(
    private val waitingPeer: WebSocketJoinStageRequestedPeer
) : (DyteJoinedMeetingParticipant) -> Boolean {
    /**
     * Exact string comparison of ids; returns false when no participant has the waiting peer's id,
     * such as before that peer joins.
     */
    override fun invoke(it: DyteJoinedMeetingParticipant): Boolean {
        return it.id == waitingPeer.id
    }
}
