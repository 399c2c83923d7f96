package io.evbenor.core.meta

/**
 * Provides information about signal server transport state and whether it was
 * reconnected or not.
 */
class SocketConnectionState(
    val socketState: SocketState,
    /** True if signal server was reconnected. */
    val reconnected: Boolean,
    /** The number of times a reconnection was attempted. */
    val reconnectionAttempt: Int
) {
    /** If reconnection has failed, this value will be true. */
    val isReconnectionFailure = socketState == SocketState.FAILED &&
        reconnectionAttempt > 0
    /**
     * Prints all three constructor values, useful when logging socket events.
     */
    override fun toString(): String = "SocketConnectionState(socketState=$socketState, reconnected=$reconnected, reconnectionAttempt=$reconnectionAttempt)"
}
