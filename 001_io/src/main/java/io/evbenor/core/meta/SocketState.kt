package io.evbenor.core.meta

/**
 * State representation of the signal server connection.
 */
enum class SocketState {
    /**
     * A socket failure counts as a reconnection failure only once an attempt has been made.
     */
    CONNECTED,
    DISCONNECTED,
    RECONNECTING,
    FAILED
}
