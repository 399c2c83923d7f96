package io.evbenor.core.controllers.stage

import io.evbenor.core.listeners.DyteStageEventListener

/**
 * Notifies [DyteStageEventListener.onStageRequestsUpdated] with the
 * list of requests to join the stage.
 */
internal class SetupEventsStageRequestsNotifier(
    private val controller: StageRoomNodeController
) : (DyteStageEventListener) -> Unit {
    /**
     * Passes the controller's backing list _accessRequests itself, as it stands when each listener
     * is called.
     */
    override fun invoke(it: DyteStageEventListener) {
        it.onStageRequestsUpdated(controller._accessRequests)
    }
}
