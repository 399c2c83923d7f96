/*
 * Does the same as NotifyRemovedFromStage: calls onRemovedFromStage on the DyteStageEventListener
 * it receives.
 */
package io.evbenor.core.controllers.stage

import io.evbenor.core.listeners.DyteStageEventListener

internal object NotifyRemovedFromStageAgain : (DyteStageEventListener) -> Unit {
    override fun invoke(invoke: DyteStageEventListener) {
        invoke.onRemovedFromStage()
    }
}
