/*
 * Function object that calls onPresentRequestAdded with the participant captured at construction
 * on the stage event listener it is applied to.
 */
package io.evbenor.core.controllers.stage

import io.evbenor.core.listeners.DyteStageEventListener
import io.evbenor.core.models.DyteJoinedMeetingParticipant

internal class PresentRequestAddedListenerAction(
    private val joinedParticipant: DyteJoinedMeetingParticipant
) : ((DyteStageEventListener) -> Unit) {
    override fun invoke(it: DyteStageEventListener) =
        it.onPresentRequestAdded(joinedParticipant)
}
