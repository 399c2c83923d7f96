/*
 * Stateless singleton that, when invoked, calls connectToRoomNode on the given InternalEvents.
 */
package io.evbenor.core.controllers.stage

import io.evbenor.core.events.InternalEvents

internal object ConnectToRoomNodeAction : (InternalEvents) -> Unit {
    override fun invoke(invoke: InternalEvents) {
        invoke.connectToRoomNode()
    }
}
