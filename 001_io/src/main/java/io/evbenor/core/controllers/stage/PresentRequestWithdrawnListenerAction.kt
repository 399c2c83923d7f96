/*
 * Function object that calls onPresentRequestWithdrawn with the participant captured at
 * construction on the stage event listener it receives.
 */
package io.evbenor.core.controllers.stage

import io.evbenor.core.listeners.DyteStageEventListener
import io.evbenor.core.models.DyteJoinedMeetingParticipant

internal class PresentRequestWithdrawnListenerAction(
    private val withdrawnPeer: DyteJoinedMeetingParticipant
) : ((DyteStageEventListener) -> Unit) {
    override fun invoke(it: DyteStageEventListener) =
        it.onPresentRequestWithdrawn(withdrawnPeer)
}
