/*
 * Passed to Socket, which hands queryParams and transport.names straight to SocketIo.
 */
package io.evbenor.core.socket

/**
 * Connection options: the query sent with the handshake and the transport to use.
 */
class SocketOptions(
    val queryParams: Map<String, String?>?,
    val transport: Transport = Transport.DEFAULT
) {
    enum class Transport(val names: Array<String>?) {
        /**
         * With null names, no transport list is passed to SocketIo.
         */
        DEFAULT(null),
        WEBSOCKET(arrayOf("websocket")),
        POLLING(arrayOf("polling"))
    }
}
