// Stands in for the maker's socket.io client library (io.evbenor.socketio): the raw socket, handed
// on to io.socket:socket.io-client (Engine.IO v4).
package io.evbenor.socketio

import io.socket.client.Ack
import io.socket.client.AckWithTimeout
import io.socket.client.IO
import io.socket.client.Manager
import io.socket.client.Socket
import java.net.URI
import java.net.URLEncoder

class SocketIo(url: String, query: Map<String, String?>?, transports: Array<String>?) {
    private val socket: Socket = IO.socket(URI.create(url), IO.Options.builder().apply {
        query?.let { setQuery(it.entries.joinToString("&") { (k, v) -> "$k=${URLEncoder.encode(v.toString(), "UTF-8")}" }) }
        // With no transport named, the connection is a WebSocket from the start (no long-polling).
        setTransports(transports ?: arrayOf("websocket"))
    }.build())

    val isConnected: Boolean get() = socket.connected()

    fun connect() {
        socket.connect()
    }

    fun disconnect() {
        socket.disconnect()
    }

    fun getIo(): SocketIoManager = SocketIoManager(socket.io())

    fun on(event: String, action: (Any?) -> Unit) {
        socket.on(event) { args -> action(args.firstOrNull()) }
    }

    /** The server's ack callback, when it asked for one, is the last argument. */
    fun onEvent(event: String, action: (List<Any?>, ((String) -> Unit)?) -> Unit) {
        socket.on(event) { args ->
            val ack = args.lastOrNull() as? Ack
            val data = if (ack != null) args.dropLast(1) else args.toList()
            action(data, ack?.let { a -> { response: String -> a.call(response) } })
        }
    }

    fun emit(event: String, data: String, timeoutMillis: Long, onAck: (Any?) -> Unit, onTimeout: () -> Unit) {
        socket.emit(event, arrayOf(data), object : AckWithTimeout(timeoutMillis) {
            override fun onSuccess(vararg args: Any?) = onAck(args.firstOrNull())
            override fun onTimeout() = onTimeout()
        })
    }

    fun emit(event: String, data: String) {
        socket.emit(event, data)
    }
}

class SocketIoManager(private val manager: Manager) {
    fun on(event: String, action: (Any?) -> Unit) {
        manager.on(event) { args -> action(args.firstOrNull()) }
    }
}
