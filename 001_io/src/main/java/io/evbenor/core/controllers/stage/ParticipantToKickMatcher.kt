/*
 * Predicate holding a participant id; it matches a DyteJoinedMeetingParticipant only when that
 * participant's id equals it exactly.
 */
package io.evbenor.core.controllers.stage

import io.evbenor.core.models.DyteJoinedMeetingParticipant

internal class ParticipantToKickMatcher(val id: String) : (DyteJoinedMeetingParticipant) -> Boolean {
    override fun invoke(joinedParticipant: DyteJoinedMeetingParticipant): Boolean = joinedParticipant.id == id
}
