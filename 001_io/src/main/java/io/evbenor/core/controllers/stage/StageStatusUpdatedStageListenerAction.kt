/*
 * Callback that reads controller.self.stageStatus at invoke time and passes it to a stage
 * listener's onStageStatusUpdated.
 */
package io.evbenor.core.controllers.stage

import io.evbenor.core.listeners.DyteStageEventListener

internal class StageStatusUpdatedStageListenerAction(
    private val controller: StageRoomNodeController
) : ((DyteStageEventListener) -> Unit) {
    override fun invoke(it: DyteStageEventListener) =
        it.onStageStatusUpdated(controller.self.stageStatus)
}
