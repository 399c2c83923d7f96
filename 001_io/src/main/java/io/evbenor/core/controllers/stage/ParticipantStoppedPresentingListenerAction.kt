/*
 * Function object that calls onParticipantStoppedPresenting with the participant given at
 * construction on the stage event listener it receives.
 */
package io.evbenor.core.controllers.stage

import io.evbenor.core.listeners.DyteStageEventListener
import io.evbenor.core.models.DyteJoinedMeetingParticipant

internal class ParticipantStoppedPresentingListenerAction(
    private val leftPeer: DyteJoinedMeetingParticipant
) : ((DyteStageEventListener) -> Unit) {
    override fun invoke(it: DyteStageEventListener) =
        it.onParticipantStoppedPresenting(leftPeer)
}
