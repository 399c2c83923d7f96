/*
 * Function object that calls onParticipantStartedPresenting with its captured participant on the
 * stage event listener passed to invoke.
 */
package io.evbenor.core.controllers.stage

import io.evbenor.core.listeners.DyteStageEventListener
import io.evbenor.core.models.DyteJoinedMeetingParticipant

internal class ParticipantStartedPresentingListenerAction(
    private val addedPeer: DyteJoinedMeetingParticipant
) : ((DyteStageEventListener) -> Unit) {
    override fun invoke(it: DyteStageEventListener) =
        it.onParticipantStartedPresenting(addedPeer)
}
