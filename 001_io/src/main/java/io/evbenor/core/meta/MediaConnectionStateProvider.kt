package io.evbenor.core.meta

/**
 * Provides a way to subscribe to media transport state updates and fetch
 * consuming/producing transport states. You may subscribe to
 * [onTransportConnectionStateChanged] to get granular state changes and use
 * [mediaConnectionState] if you want to check for the last observed state.
 */
interface MediaConnectionStateProvider {
    /**
     * Holds the most recently observed state, which can be read without setting a listener.
     */
    val mediaConnectionState: MediaConnectionState

    /**
     * Sets a listener to be notified of transport connection state changes.
     */
    var onTransportConnectionStateChanged: ((TransportType, MediaConnectionState.TransportConnectionState) -> Unit)?
}
