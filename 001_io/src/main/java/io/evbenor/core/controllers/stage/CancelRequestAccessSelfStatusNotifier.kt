/*
 * Callback object that gives a self-events listener the stage status of the controller's self.
 */
package io.evbenor.core.controllers.stage

import io.evbenor.core.listeners.DyteSelfEventsListener

/**
 * Notifies [DyteSelfEventsListener.onStageStatusUpdated] of self's new
 * [stageStatus][io.evbenor.core.models.DyteStageStatus].
 */
internal class CancelRequestAccessSelfStatusNotifier(
    private val controller: StageRoomNodeController
) : (DyteSelfEventsListener) -> Unit {
    /**
     * The status is read on each call, not at construction, so set it before this runs.
     */
    override fun invoke(it: DyteSelfEventsListener) {
        it.onStageStatusUpdated(controller.self.stageStatus)
    }
}
