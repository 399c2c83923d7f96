/*
 * Predicate that matches a DyteJoinedMeetingParticipant whose id equals the peer_id of the
 * StageRequest supplied at construction.
 */
package io.evbenor.core.controllers.stage

import io.evbenor.core.models.DyteJoinedMeetingParticipant
import socket.livestreaming.StageRequest

internal class RequestingPeerMatcher(private val stageRequest: StageRequest) : (DyteJoinedMeetingParticipant) -> Boolean {
    override fun invoke(participant: DyteJoinedMeetingParticipant): Boolean = participant.id == stageRequest.peer_id
}
