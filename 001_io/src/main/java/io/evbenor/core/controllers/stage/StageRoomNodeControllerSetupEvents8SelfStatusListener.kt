/*
 * Callback for a self-events listener that passes the controller's self stage status, read at
 * invoke time rather than construction.
 */
package io.evbenor.core.controllers.stage

import io.evbenor.core.listeners.DyteSelfEventsListener

private class StageRoomNodeControllerSetupEvents8SelfStatusListener(
    private val controller: StageRoomNodeController
) : (DyteSelfEventsListener) -> Unit {
    override fun invoke(it: DyteSelfEventsListener) {
        it.onStageStatusUpdated(controller.self.stageStatus)
    }
}
