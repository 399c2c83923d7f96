/*
 * Stateless singleton callback that tells a stage listener self was added to the stage.
 */
package io.evbenor.core.controllers.stage

import io.evbenor.core.listeners.DyteStageEventListener

/** Notifies [DyteStageEventListener.onAddedToStage]. */
internal object JoinAddedToStageNotifier : (DyteStageEventListener) -> Unit {
    override fun invoke(it: DyteStageEventListener) {
        it.onAddedToStage()
    }
}
