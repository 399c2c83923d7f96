/*
 * Callback for a stage listener that reports a closed present request for the participant captured
 * when the callback was built.
 */
package io.evbenor.core.controllers.stage

import io.evbenor.core.listeners.DyteStageEventListener
import io.evbenor.core.models.DyteJoinedMeetingParticipant

private class StageRoomNodeControllerSetupEvents9PresentRequestClosed(
    private val pendingRequestParticipant: DyteJoinedMeetingParticipant
) : (DyteStageEventListener) -> Unit {
    override fun invoke(it: DyteStageEventListener) {
        it.onPresentRequestClosed(pendingRequestParticipant)
    }
}
