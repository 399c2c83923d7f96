/*
 * On every invocation, fetches the controller's current getAccessRequests and passes that result
 * to the listener's onStageRequestsUpdated.
 */
package io.evbenor.core.controllers.stage

import io.evbenor.core.listeners.DyteStageEventListener

internal class NotifyStageRequestsUpdated(private val controller: StageSocketServiceController) : (DyteStageEventListener) -> Unit {
    override fun invoke(it: DyteStageEventListener) = it.onStageRequestsUpdated(controller.getAccessRequests())
}
