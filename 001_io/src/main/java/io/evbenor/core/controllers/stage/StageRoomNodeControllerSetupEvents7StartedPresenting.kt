/*
 * Callback for a stage listener that reports the peer fixed at construction as having started
 * presenting.
 */
package io.evbenor.core.controllers.stage

import io.evbenor.core.listeners.DyteStageEventListener
import io.evbenor.core.models.DyteJoinedMeetingParticipant

private class StageRoomNodeControllerSetupEvents7StartedPresenting(
    private val acceptedPeer: DyteJoinedMeetingParticipant
) : (DyteStageEventListener) -> Unit {
    override fun invoke(it: DyteStageEventListener) {
        it.onParticipantStartedPresenting(acceptedPeer)
    }
}
