/*
 * Callback handing the controller's _accessRequests, read when invoked rather than at
 * construction, to a stage listener's onStageRequestsUpdated.
 */
package io.evbenor.core.controllers.stage

import io.evbenor.core.listeners.DyteStageEventListener

internal class StageRequestsUpdatedAfterRequestAction(
    private val controller: StageRoomNodeController
) : ((DyteStageEventListener) -> Unit) {
    override fun invoke(it: DyteStageEventListener) =
        it.onStageRequestsUpdated(controller._accessRequests)
}
