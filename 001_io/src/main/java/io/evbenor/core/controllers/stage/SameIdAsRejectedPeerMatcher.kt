/*
 * Predicate comparing ids rather than references, so any participant instance with the captured
 * rejected participant's id matches.
 */
package io.evbenor.core.controllers.stage

import io.evbenor.core.models.DyteJoinedMeetingParticipant

internal class SameIdAsRejectedPeerMatcher(
    private val rejectedPeer: DyteJoinedMeetingParticipant,
) : ((@ParameterName(name = "it") DyteJoinedMeetingParticipant) -> Boolean) {
    override fun invoke(it: DyteJoinedMeetingParticipant): Boolean =
        it.id == rejectedPeer.id
}
