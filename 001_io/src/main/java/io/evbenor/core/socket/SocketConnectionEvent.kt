/*
 * Disconnected carries a close code and reason. ReconnectionAttemptFailed carries the attempt
 * number.
 */
package io.evbenor.core.socket

/**
 * Connection state changes of the room-node socket, as its listeners get them.
 */
sealed class SocketConnectionEvent {
    object Connected : SocketConnectionEvent()
    data class Disconnected(val code: Int, val reason: String) : SocketConnectionEvent()
    object Reconnected : SocketConnectionEvent()
    data class ReconnectionAttemptFailed(val attempt: Int) : SocketConnectionEvent()
}
