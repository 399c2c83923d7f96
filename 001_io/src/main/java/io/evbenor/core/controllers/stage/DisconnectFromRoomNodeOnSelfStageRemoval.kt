/*
 * Stateless singleton that calls disconnectFromRoomNode on the InternalEvents it receives, same as
 * DisconnectFromRoomNodeOnLeave.
 */
package io.evbenor.core.controllers.stage

import io.evbenor.core.events.InternalEvents

internal object DisconnectFromRoomNodeOnSelfStageRemoval : (InternalEvents) -> Unit {
    override fun invoke(invoke: InternalEvents) {
        invoke.disconnectFromRoomNode()
    }
}
