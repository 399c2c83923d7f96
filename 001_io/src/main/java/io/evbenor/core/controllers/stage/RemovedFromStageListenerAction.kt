/*
 * Stateless singleton that calls the argument-free onRemovedFromStage on the stage listener it is
 * given.
 */
package io.evbenor.core.controllers.stage

import io.evbenor.core.listeners.DyteStageEventListener

internal object RemovedFromStageListenerAction : ((DyteStageEventListener) -> Unit) {
    override fun invoke(it: DyteStageEventListener) = it.onRemovedFromStage()
}
