/*
 * Callback object that forwards the stage status of the controller's self to a stage listener.
 */
package io.evbenor.core.controllers.stage

import io.evbenor.core.listeners.DyteStageEventListener

/**
 * Notifies [DyteStageEventListener.onStageStatusUpdated] of self's new
 * [stageStatus][io.evbenor.core.models.DyteStageStatus].
 */
internal class SetupEvents11StageStatusNotifier(
    private val controller: StageRoomNodeController
) : (DyteStageEventListener) -> Unit {
    /**
     * Looked up at call time, so update the status before running this over listeners.
     */
    override fun invoke(it: DyteStageEventListener) {
        it.onStageStatusUpdated(controller.self.stageStatus)
    }
}
