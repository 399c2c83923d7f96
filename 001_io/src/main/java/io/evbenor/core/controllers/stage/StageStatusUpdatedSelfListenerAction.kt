/*
 * Callback that reads controller.self.stageStatus when invoked and passes it to a self-events
 * listener's onStageStatusUpdated.
 */
package io.evbenor.core.controllers.stage

import io.evbenor.core.listeners.DyteSelfEventsListener

internal class StageStatusUpdatedSelfListenerAction(
    private val controller: StageRoomNodeController
) : ((DyteSelfEventsListener) -> Unit) {
    override fun invoke(it: DyteSelfEventsListener) =
        it.onStageStatusUpdated(controller.self.stageStatus)
}
