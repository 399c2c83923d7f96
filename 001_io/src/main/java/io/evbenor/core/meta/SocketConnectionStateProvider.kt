package io.evbenor.core.meta

/**
 * Provides a way to subscribe to signal server state updates and fetch last
 * observed [socketConnectionState]
 */
interface SocketConnectionStateProvider {
    /**
     * Returns the most recently observed state, with no need to subscribe.
     */
    val socketConnectionState: SocketConnectionState

    /// Sets a listener to be notified of [SocketConnectionState] events.
    var onSocketConnectionStateChanged: ((SocketConnectionState) -> Unit)?
}
