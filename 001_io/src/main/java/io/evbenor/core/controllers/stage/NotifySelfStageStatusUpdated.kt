/*
 * Holds a StageStatus fixed at construction and passes it to onStageStatusUpdated on each
 * DyteSelfEventsListener it is invoked with.
 */
package io.evbenor.core.controllers.stage

import io.evbenor.core.controllers.StageStatus
import io.evbenor.core.listeners.DyteSelfEventsListener

internal class NotifySelfStageStatusUpdated(private val stageStatus: StageStatus) : (DyteSelfEventsListener) -> Unit {
    override fun invoke(invoke: DyteSelfEventsListener) {
        invoke.onStageStatusUpdated(stageStatus)
    }
}
