/*
 * Callback for a stage listener that passes the controller's self stage status, read when invoked,
 * to onStageStatusUpdated.
 */
package io.evbenor.core.controllers.stage

import io.evbenor.core.listeners.DyteStageEventListener

private class StageRoomNodeControllerSetupEvents8StageStatusListener(
    private val controller: StageRoomNodeController
) : (DyteStageEventListener) -> Unit {
    override fun invoke(it: DyteStageEventListener) {
        it.onStageStatusUpdated(controller.self.stageStatus)
    }
}
