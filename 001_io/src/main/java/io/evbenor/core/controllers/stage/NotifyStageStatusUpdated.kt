/*
 * Holds a StageStatus fixed at construction and passes it to onStageStatusUpdated on each
 * DyteStageEventListener, the stage-listener counterpart of NotifySelfStageStatusUpdated.
 */
package io.evbenor.core.controllers.stage

import io.evbenor.core.controllers.StageStatus
import io.evbenor.core.listeners.DyteStageEventListener

internal class NotifyStageStatusUpdated(private val stageStatus: StageStatus) : (DyteStageEventListener) -> Unit {
    override fun invoke(invoke: DyteStageEventListener) {
        invoke.onStageStatusUpdated(stageStatus)
    }
}
