/*
 * Callback for a stage listener that passes the controller's _accessRequests, as they stand when
 * invoked, to onStageRequestsUpdated.
 */
package io.evbenor.core.controllers.stage

import io.evbenor.core.listeners.DyteStageEventListener

private class StageRoomNodeControllerSetupEvents9RequestsUpdated(
    private val controller: StageRoomNodeController
) : (DyteStageEventListener) -> Unit {
    override fun invoke(it: DyteStageEventListener) {
        it.onStageRequestsUpdated(controller._accessRequests)
    }
}
