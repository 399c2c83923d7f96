/*
 * Stateless singleton that, when invoked, calls disconnectFromRoomNode on the given InternalEvents
 * instance.
 */
package io.evbenor.core.controllers.stage

import io.evbenor.core.events.InternalEvents

internal object DisconnectFromRoomNodeOnLeave : (InternalEvents) -> Unit {
    override fun invoke(invoke: InternalEvents) {
        invoke.disconnectFromRoomNode()
    }
}
