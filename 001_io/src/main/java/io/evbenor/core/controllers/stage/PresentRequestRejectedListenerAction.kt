/*
 * Function object that calls onPresentRequestRejected with its captured participant on whichever
 * stage event listener is passed to invoke.
 */
package io.evbenor.core.controllers.stage

import io.evbenor.core.listeners.DyteStageEventListener
import io.evbenor.core.models.DyteJoinedMeetingParticipant

internal class PresentRequestRejectedListenerAction(
    private val rejectedPeer: DyteJoinedMeetingParticipant
) : ((DyteStageEventListener) -> Unit) {
    override fun invoke(it: DyteStageEventListener) =
        it.onPresentRequestRejected(rejectedPeer)
}
