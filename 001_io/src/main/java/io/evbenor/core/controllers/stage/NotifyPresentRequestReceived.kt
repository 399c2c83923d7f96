/*
 * Stateless singleton that calls onPresentRequestReceived, with no arguments, on the
 * DyteStageEventListener it is given.
 */
package io.evbenor.core.controllers.stage

import io.evbenor.core.listeners.DyteStageEventListener

internal object NotifyPresentRequestReceived : (DyteStageEventListener) -> Unit {
    override fun invoke(invoke: DyteStageEventListener) {
        invoke.onPresentRequestReceived()
    }
}
