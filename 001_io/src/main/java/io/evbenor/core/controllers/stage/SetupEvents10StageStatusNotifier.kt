/*
 * Callback object that hands a stage listener the stage status of the controller's self.
 */
package io.evbenor.core.controllers.stage

import io.evbenor.core.listeners.DyteStageEventListener

/**
 * Notifies [DyteStageEventListener.onStageStatusUpdated] with self's new
 * [stageStatus][io.evbenor.core.models.DyteStageStatus].
 */
internal class SetupEvents10StageStatusNotifier(
    private val controller: StageRoomNodeController
) : (DyteStageEventListener) -> Unit {
    /**
     * The status comes from the controller on each call, so it reflects later updates too.
     */
    override fun invoke(it: DyteStageEventListener) {
        it.onStageStatusUpdated(controller.self.stageStatus)
    }
}
