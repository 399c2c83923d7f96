/*
 * Function object that calls onParticipantRemovedFromStage with the participant captured at
 * construction on whichever stage event listener it is applied to.
 */
package io.evbenor.core.controllers.stage

import io.evbenor.core.listeners.DyteStageEventListener
import io.evbenor.core.models.DyteJoinedMeetingParticipant

internal class ParticipantRemovedFromStageListenerAction(
    private val removedPeer: DyteJoinedMeetingParticipant
) : ((DyteStageEventListener) -> Unit) {
    override fun invoke(it: DyteStageEventListener) =
        it.onParticipantRemovedFromStage(removedPeer)
}
