/*
 * Stateless singleton callback that tells a stage listener self was removed from the stage.
 */
package io.evbenor.core.controllers.stage

import io.evbenor.core.listeners.DyteStageEventListener

/** Notifies [DyteStageEventListener.onRemovedFromStage]. */
internal object LeaveRemovedFromStageNotifier : (DyteStageEventListener) -> Unit {
    override fun invoke(it: DyteStageEventListener) {
        it.onRemovedFromStage()
    }
}
