/*
 * Callback that gives a stage listener's onStageRequestsUpdated the controller's _accessRequests
 * as they stand when invoke runs.
 */
package io.evbenor.core.controllers.stage

import io.evbenor.core.listeners.DyteStageEventListener

internal class StageRequestsUpdatedAfterWithdrawAction(
    private val controller: StageRoomNodeController
) : ((DyteStageEventListener) -> Unit) {
    override fun invoke(it: DyteStageEventListener) =
        it.onStageRequestsUpdated(controller._accessRequests)
}
