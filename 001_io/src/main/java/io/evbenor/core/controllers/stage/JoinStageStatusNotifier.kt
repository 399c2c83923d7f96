/*
 * Callback object that passes self's stage status from the controller to a stage listener.
 */
package io.evbenor.core.controllers.stage

import io.evbenor.core.listeners.DyteStageEventListener

/**
 * Notifies [DyteStageEventListener.onStageStatusUpdated] of self's new
 * [stageStatus][io.evbenor.core.models.DyteStageStatus].
 */
internal class JoinStageStatusNotifier(
    private val controller: StageRoomNodeController
) : (DyteStageEventListener) -> Unit {
    /**
     * Reads the `_stageStatus` property at call time rather than holding a captured copy.
     */
    override fun invoke(it: DyteStageEventListener) {
        it.onStageStatusUpdated(controller.self._stageStatus)
    }
}
