/*
 * Holds an UpdatePeerStageStatusResult and, on each invocation, passes its updatedPeer to
 * onPresentRequestAdded, so one instance can notify several listeners with the same peer.
 */
package io.evbenor.core.controllers.stage

import io.evbenor.core.controllers.IParticipantController
import io.evbenor.core.listeners.DyteStageEventListener

internal class NotifyPresentRequestAdded(private val updatePeerStageStatusResult: IParticipantController.UpdatePeerStageStatusResult) : (DyteStageEventListener) -> Unit {
    override fun invoke(invoke: DyteStageEventListener) {
        invoke.onPresentRequestAdded(updatePeerStageStatusResult.updatedPeer)
    }
}
