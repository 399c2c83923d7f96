/*
 * Models the socket service's connection lifecycle as a closed set of states. It also translates
 * states reported by the sockrates WebSocket client into these states. States that carry data copy
 * the attempt number, or the close code and reason, from the source state.
 */
package io.evbenor.core.socket.socketservice

import io.evbenor.sockrates.client.WebSocketConnectionState

sealed class SocketServiceConnectionState {

    object Connected : SocketServiceConnectionState()

    data class Disconnected(val code: Int, val reason: String) :
        SocketServiceConnectionState()

    data class AttemptingReconnect(val attemptNumber: Int) : SocketServiceConnectionState()

    object Reconnecting : SocketServiceConnectionState()

    data class ReconnectAttemptFailed(val attemptNumber: Int) : SocketServiceConnectionState()

    object Reconnected : SocketServiceConnectionState()

    object ReconnectFailed : SocketServiceConnectionState()

    companion object {

        /**
         * Object states are matched by equality, and data states are matched by type and have
         * their fields copied. Any other subtype reaches the else branch and throws
         * IllegalArgumentException, so a new client state must be mapped here before it can be
         * forwarded.
         */
        fun createFromSockratesConnectionState(
            webSocketConnectionState: WebSocketConnectionState
        ): SocketServiceConnectionState =
            when (webSocketConnectionState) {
                is WebSocketConnectionState.AttemptingReconnect -> AttemptingReconnect(
                    webSocketConnectionState.attemptNumber
                )
                WebSocketConnectionState.Connected -> Connected
                is WebSocketConnectionState.Disconnected -> Disconnected(
                    webSocketConnectionState.code, webSocketConnectionState.reason
                )
                is WebSocketConnectionState.ReconnectAttemptFailed ->
                    ReconnectAttemptFailed(webSocketConnectionState.attemptNumber)
                WebSocketConnectionState.ReconnectFailed -> ReconnectFailed
                WebSocketConnectionState.Reconnected -> Reconnected
                WebSocketConnectionState.Reconnecting -> Reconnecting
                else -> throw IllegalArgumentException("$webSocketConnectionState connection state not supported")
            }
    }
}
