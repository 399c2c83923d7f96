/*
 * Forwards listener add and remove calls to an EventEmitter chosen by each subclass, exposing
 * registration but not emitEvent or dispose.
 */
package io.evbenor.core.events

import io.evbenor.core.listeners.ExternalEventListener

internal abstract class PublicAPIEmitter<T : ExternalEventListener> {
    /**
     * Read on every forwarding call, so it must be set before the first listener is added.
     */
    internal abstract val emitterSuperClass: EventEmitter<T>
    fun addListener(listener: T) {
        emitterSuperClass.addListener(listener)
    }

    fun removeListener(listener: T) {
        emitterSuperClass.removeListener(listener)
    }

    fun addMainThreadListener(listener: T) {
        emitterSuperClass.addMainThreadListener(listener)
    }

    fun removeMainThreadListener(listener: T) {
        emitterSuperClass.removeMainThreadListener(listener)
    }

}
