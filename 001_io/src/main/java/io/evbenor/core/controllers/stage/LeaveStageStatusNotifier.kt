/*
 * Callback object that reports the stage status of the controller's self to a stage listener.
 */
package io.evbenor.core.controllers.stage

import io.evbenor.core.listeners.DyteStageEventListener

/**
 * Notifies [DyteStageEventListener.onStageStatusUpdated] of self's new [stageStatus][io.evbenor.core.models.DyteStageStatus].
 */
internal class LeaveStageStatusNotifier(
    private val controller: StageRoomNodeController
) : (DyteStageEventListener) -> Unit {
    /**
     * The status is fetched on each invocation, so it must be updated before this runs.
     */
    override fun invoke(it: DyteStageEventListener) {
        it.onStageStatusUpdated(controller.self.stageStatus)
    }
}
