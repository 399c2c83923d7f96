// Stands in for the sockrates client library's connection states (io.evbenor.sockrates.client).
package io.evbenor.sockrates.client

/**
 * Connection states; Disconnected holds a code and reason, reconnect attempts a number.
 */
sealed class WebSocketConnectionState {
    object Connected : WebSocketConnectionState()
    data class Disconnected(val code: Int, val reason: String) : WebSocketConnectionState()
    data class AttemptingReconnect(val attemptNumber: Int) : WebSocketConnectionState()
    object Reconnecting : WebSocketConnectionState()
    data class ReconnectAttemptFailed(val attemptNumber: Int) : WebSocketConnectionState()
    object Reconnected : WebSocketConnectionState()
    object ReconnectFailed : WebSocketConnectionState()
}
