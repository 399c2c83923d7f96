/*
 * Models socket connection and reconnection events as a sealed hierarchy, so a when over them can
 * be exhaustive without an else branch.
 */
package io.evbenor.core.controllers

sealed class SocketConnectionEvent {
    /**
     * Events without data are singleton objects, so every use shares one instance.
     */
    object Connected : SocketConnectionEvent()
    object Disconnected : SocketConnectionEvent()
    data class ConnectionError(val message: String) : SocketConnectionEvent()
    object Reconnecting : SocketConnectionEvent()
    data class ReconnectAttempt(val attemptNumber: Int) : SocketConnectionEvent()
    data class ReconnectAttemptFailed(val attemptNumber: Int) : SocketConnectionEvent()
    object Reconnected : SocketConnectionEvent()
    object ReconnectFailed : SocketConnectionEvent()
}
