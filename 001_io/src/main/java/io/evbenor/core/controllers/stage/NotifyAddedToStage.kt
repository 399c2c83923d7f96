/*
 * Stateless singleton that calls onAddedToStage, with no arguments, on the DyteStageEventListener
 * it is given.
 */
package io.evbenor.core.controllers.stage

import io.evbenor.core.listeners.DyteStageEventListener

internal object NotifyAddedToStage : (DyteStageEventListener) -> Unit {
    override fun invoke(stageEventListener: DyteStageEventListener) {
        stageEventListener.onAddedToStage()
    }
}
