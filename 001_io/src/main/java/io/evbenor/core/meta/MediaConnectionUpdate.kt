package io.evbenor.core.meta

/**
 * Provides information about media transport for [transport] whether transport
 * was reconnected if [reconnected] is true, else it was just a [TransportState]
 * update which is available in [state]
 */
class MediaConnectionUpdate(val transport: TransportType, val state: TransportState, val reconnected: Boolean) {
    /**
     * Lists the transport, its state and the reconnected flag.
     */
    override fun toString(): String = "MediaConnectionUpdate(transport=$transport, state=$state, reconnected=$reconnected)"
}
