/*
 * Stateless singleton that, when invoked, calls closeProducers on the given InternalEvents.
 */
package io.evbenor.core.controllers.stage

import io.evbenor.core.events.InternalEvents

internal object CloseProducersAction : (InternalEvents) -> Unit {
    override fun invoke(invoke: InternalEvents) {
        invoke.closeProducers()
    }
}
