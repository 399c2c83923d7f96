/*
 * Stateless singleton callback that tells a stage listener a present request was received, passing
 * no data.
 */
package io.evbenor.core.controllers.stage

import io.evbenor.core.listeners.DyteStageEventListener

/**
 * Notifies [DyteStageEventListener.onPresentRequestReceived].
 */
internal object SetupEvents10PresentRequestReceivedNotifier
    : (DyteStageEventListener) -> Unit {
    override fun invoke(it: DyteStageEventListener) {
        it.onPresentRequestReceived()
    }

}
