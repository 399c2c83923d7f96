/*
 * Each entry pairs a socket.io event name with a reader that converts the raw listener argument to
 * T.
 */
package io.evbenor.core.socket

/**
 * Connection events of the socket: the socket.io event each comes from (on the manager where
 * [onManager]) and how its argument is read.
 */
sealed class SocketEvent<T>(val name: String, val onManager: Boolean, val read: (Any?) -> T) {
    object Connect : SocketEvent<Unit>("connect", false, {})
    object Connecting : SocketEvent<Unit>("transport", true, {})
    object Disconnect : SocketEvent<Unit>("disconnect", false, {})
    /**
     * A non-Throwable argument is wrapped in an Exception built from its text, so listeners always
     * get a Throwable.
     */
    object Error : SocketEvent<Throwable>("connect_error", false, { it as? Throwable ?: Exception(it?.toString()) })
    object Message : SocketEvent<String>("message", false, { it?.toString().orEmpty() })
    object Reconnect : SocketEvent<Unit>("reconnect", true, {})
    /**
     * A missing or non-numeric argument reads as attempt 0.
     */
    object ReconnectAttempt : SocketEvent<Int>("reconnect_attempt", true, { (it as? Number)?.toInt() ?: 0 })
    object Ping : SocketEvent<Unit>("ping", true, {})
    object Pong : SocketEvent<Unit>("pong", true, {})
}
