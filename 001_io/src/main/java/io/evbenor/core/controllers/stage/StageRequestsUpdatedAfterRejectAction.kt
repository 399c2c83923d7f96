/*
 * Callback that passes the controller's _accessRequests to a stage listener's
 * onStageRequestsUpdated; the field is read at invoke time.
 */
package io.evbenor.core.controllers.stage

import io.evbenor.core.listeners.DyteStageEventListener

internal class StageRequestsUpdatedAfterRejectAction(
    private val controller: StageRoomNodeController
) : ((DyteStageEventListener) -> Unit) {
    override fun invoke(it: DyteStageEventListener) =
        it.onStageRequestsUpdated(controller._accessRequests)
}
