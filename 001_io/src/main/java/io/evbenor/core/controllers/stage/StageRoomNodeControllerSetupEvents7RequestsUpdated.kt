/*
 * Callback for a stage listener that passes the controller's _accessRequests, read at invoke time,
 * to onStageRequestsUpdated.
 */
package io.evbenor.core.controllers.stage

import io.evbenor.core.listeners.DyteStageEventListener

private class StageRoomNodeControllerSetupEvents7RequestsUpdated(
    private val controller: StageRoomNodeController
) : (DyteStageEventListener) -> Unit {
    override fun invoke(it: DyteStageEventListener) {
        it.onStageRequestsUpdated(controller._accessRequests)
    }
}
