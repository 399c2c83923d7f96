/*
 * Predicate that matches a participant by id against a fixed accepted peer, so separate objects
 * with equal ids still match.
 */
package io.evbenor.core.controllers.stage

import io.evbenor.core.models.DyteJoinedMeetingParticipant

private class StageRoomNodeControllerSetupEvents7RequestListMatcher(
    private val acceptedPeer: DyteJoinedMeetingParticipant
) : (DyteJoinedMeetingParticipant) -> Boolean {
    override fun invoke(it: DyteJoinedMeetingParticipant): Boolean {
        return it.id == acceptedPeer.id
    }
}
