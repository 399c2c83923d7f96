/*
 * Wraps one SocketIo client. The constructor runs the build block against a SocketBuilder that
 * forwards each registration to that client; callers then connect and emit. emitAck suspends until
 * the ack or the timeout, whichever comes first. emitAckAsync emits and does not wait.
 */
package io.evbenor.core.socket

import io.evbenor.socketio.SocketIo
import io.evbenor.socketio.engine.asString
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * A socket.io connection to [url]. Requests are emitted with an ack; an ack not answered within
 * [ACK_TIMEOUT_MILLIS] gives [NO_ACK].
 */
class Socket(url: String, options: SocketOptions, build: SocketBuilder.() -> Unit = {}) {
    private val socketIo = SocketIo(url, options.queryParams, options.transport.names)

    init {
        object : SocketBuilder {
            override fun <T> on(event: SocketEvent<T>, action: (T) -> Unit) {
                // Each raw argument passes through the event's reader, so listeners receive typed
                // values.
                val handler = { arg: Any? -> action(event.read(arg)) }
                // Manager events such as reconnect are registered on getIo(), and the others on
                // the socket itself.
                if (event.onManager) socketIo.getIo().on(event.name, handler) else socketIo.on(event.name, handler)
            }

            override fun on(event: String, action: (message: String, ack: OnDone) -> Unit) {
                // Only the first argument is used, and only when asString gives non-null. A
                // missing ack becomes a no-op callback.
                socketIo.onEvent(event) { response, done ->
                    response.firstOrNull().asString()?.let { action(it, done ?: {}) }
                }
            }
        }.build()
    }

    val isConnected: Boolean get() = socketIo.isConnected

    fun connect() = socketIo.connect()

    fun disconnect() = socketIo.disconnect()

    fun getSocketIo(): SocketIo = socketIo

    // Both callbacks check isActive, so after cancellation, or once the other callback has
    // resumed, a second resume is skipped.
    suspend fun emitAck(eventName: String, data: String): String? = suspendCancellableCoroutine { cont ->
        socketIo.emit(eventName, data, ACK_TIMEOUT_MILLIS,
            onAck = { if (cont.isActive) cont.resume(it.asString()) },
            onTimeout = { if (cont.isActive) cont.resume(NO_ACK) })
    }

    fun emitAckAsync(eventName: String, data: String) = socketIo.emit(eventName, data)

    companion object {
        const val NO_ACK = "NO ACK"
        const val ACK_TIMEOUT_MILLIS = 10_000L
    }
}
