/*
 * Holds an UpdatePeerStageStatusResult and, on each invocation, passes its updatedPeer to the
 * listener's onParticipantStartedPresenting; updatedPeer is read at call time, not at
 * construction.
 */
package io.evbenor.core.controllers.stage

import io.evbenor.core.controllers.IParticipantController
import io.evbenor.core.listeners.DyteStageEventListener

internal class NotifyParticipantStartedPresenting(private val updatePeerStageStatusResult: IParticipantController.UpdatePeerStageStatusResult) : (DyteStageEventListener) -> Unit {
    override fun invoke(invoke: DyteStageEventListener) = invoke.onParticipantStartedPresenting(updatePeerStageStatusResult.updatedPeer)
}
