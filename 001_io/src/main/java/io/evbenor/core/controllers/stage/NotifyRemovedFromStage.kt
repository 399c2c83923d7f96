/*
 * Stateless singleton that calls onRemovedFromStage on whichever DyteStageEventListener it is
 * invoked with.
 */
package io.evbenor.core.controllers.stage

import io.evbenor.core.listeners.DyteStageEventListener

internal object NotifyRemovedFromStage : (DyteStageEventListener) -> Unit {
    override fun invoke(it: DyteStageEventListener) = it.onRemovedFromStage()
}
