/*
 * Stateless singleton that, when invoked, calls createProducers on the given InternalEvents.
 */
package io.evbenor.core.controllers.stage

import io.evbenor.core.events.InternalEvents

internal object CreateProducersAction : (InternalEvents) -> Unit {
    override fun invoke(invoke: InternalEvents) {
        invoke.createProducers()
    }
}
