/*
 * Callback object that gives a self-events listener the current stage status of the controller's
 * self.
 */
package io.evbenor.core.controllers.stage

import io.evbenor.core.listeners.DyteSelfEventsListener

/**
 * Notifies [DyteSelfEventsListener.onStageStatusUpdated] with self's new
 * [stageStatus][io.evbenor.core.models.DyteStageStatus].
 */
internal class RequestAccessSelfStatusNotifier(
    private val controller: StageRoomNodeController
) : (DyteSelfEventsListener) -> Unit {
    /**
     * Only the controller is stored, so the status reflects whatever it is when this is called.
     */
    override fun invoke(it: DyteSelfEventsListener) {
        it.onStageStatusUpdated(controller.self.stageStatus)
    }
}
