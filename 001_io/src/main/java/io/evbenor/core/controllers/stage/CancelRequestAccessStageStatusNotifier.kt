/*
 * Callback object that gives a stage listener the stage status of the controller's self.
 */
package io.evbenor.core.controllers.stage

import io.evbenor.core.listeners.DyteStageEventListener

/**
 * Notifies [DyteStageEventListener.onStageStatusUpdated] of the new
 * [stageStatus][io.evbenor.core.models.DyteStageStatus] of self.
 */
internal class CancelRequestAccessStageStatusNotifier(
    private val controller: StageRoomNodeController
) : (DyteStageEventListener) -> Unit {
    /**
     * The controller is read live here, so every listener gets the value current at call time.
     */
    override fun invoke(it: DyteStageEventListener) {
        it.onStageStatusUpdated(controller.self.stageStatus)
    }
}
