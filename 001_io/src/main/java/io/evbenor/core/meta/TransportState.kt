package io.evbenor.core.meta

/**
 * State representation of [MediaConnectionState.consuming] and
 * [MediaConnectionState.producing].
 */
enum class TransportState {
    /**
     * NEW is the starting value when no state is given.
     */
    NEW,
    CONNECTING,
    RECONNECTING,
    DISCONNECTED,
    CONNECTED,
    FAILED
}
