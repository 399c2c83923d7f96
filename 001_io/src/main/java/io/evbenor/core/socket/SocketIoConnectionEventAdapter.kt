/*
 * Maps only connect, disconnect and reconnect. Every other socket event gives null.
 */
package io.evbenor.core.socket

/**
 * Turns a socket event into the connection event it means, or null where it means none.
 */
class SocketIoConnectionEventAdapter {
    fun onSocketIoEvent(event: SocketEvent<*>): SocketConnectionEvent? = when (event) {
        SocketEvent.Connect -> SocketConnectionEvent.Connected
        // The socket event carries no code, so every disconnect is reported with the fixed code
        // 1000.
        SocketEvent.Disconnect -> SocketConnectionEvent.Disconnected(code = 1000, reason = "")
        SocketEvent.Reconnect -> SocketConnectionEvent.Reconnected
        else -> null
    }
}
