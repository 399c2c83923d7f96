/*
 * Callback object that passes the stage status of the controller's self to a self-events listener.
 */
package io.evbenor.core.controllers.stage

import io.evbenor.core.listeners.DyteSelfEventsListener

/**
 * Notifies [DyteSelfEventsListener.onStageStatusUpdated] of self's new
 * [stageStatus][io.evbenor.core.models.DyteStageStatus].
 */
internal class JoinSelfStatusNotifier(
    private val controller: StageRoomNodeController
) : (DyteSelfEventsListener) -> Unit {
    /**
     * The status is looked up per call, so a reused instance reports later changes.
     */
    override fun invoke(it: DyteSelfEventsListener) {
        it.onStageStatusUpdated(controller.self.stageStatus)
    }
}
