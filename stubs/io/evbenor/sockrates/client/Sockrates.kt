// Stands in for the sockrates client library (io.evbenor.sockrates.client), the socket-service
// WebSocket client: every frame is one binary message.v1.SocketMessage; an answer carries the id of
// its request, every other frame goes to the listener.
package io.evbenor.sockrates.client

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.withTimeoutOrNull
import message.v1.SocketMessage
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okio.ByteString
import okio.ByteString.Companion.toByteString
import java.util.concurrent.ConcurrentHashMap

/** The stand-in never reconnects on its own; its one caller turns that off. */
class SockratesConfiguration(val autoReconnect: Boolean = false)

interface SockratesWSListener {
    fun onConnectionStateChanged(client: Sockrates, newState: WebSocketConnectionState) {}
    fun onMessage(client: Sockrates, message: SocketMessage) {}
}

class Sockrates(private val url: String, private val configuration: SockratesConfiguration) {
    private val httpClient = OkHttpClient()
    private val pendingRequests = ConcurrentHashMap<String, CompletableDeferred<SocketMessage>>()
    @Volatile
    private var webSocket: WebSocket? = null

    /** Returns once the socket is open or has failed; either way the listener hears of it. */
    suspend fun connect(listener: SockratesWSListener) {
        val settled = CompletableDeferred<Unit>()
        httpClient.newWebSocket(Request.Builder().url(url).build(), object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) {
                this@Sockrates.webSocket = webSocket
                listener.onConnectionStateChanged(this@Sockrates, WebSocketConnectionState.Connected)
                settled.complete(Unit)
            }

            override fun onMessage(webSocket: WebSocket, bytes: ByteString) {
                val message = SocketMessage.ADAPTER.decode(bytes)
                val request = message.id?.let { pendingRequests.remove(it) }
                if (request != null) request.complete(message) else listener.onMessage(this@Sockrates, message)
            }

            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                webSocket.close(code, null)
            }

            override fun onClosed(webSocket: WebSocket, code: Int, reason: String) =
                closed(webSocket, listener, code, reason)

            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) =
                closed(webSocket, listener, 1006, t.message ?: "failure")

            private fun closed(webSocket: WebSocket, listener: SockratesWSListener, code: Int, reason: String) {
                if (this@Sockrates.webSocket === webSocket) this@Sockrates.webSocket = null
                listener.onConnectionStateChanged(this@Sockrates, WebSocketConnectionState.Disconnected(code, reason))
                settled.complete(Unit)
            }
        })
        settled.await()
    }

    suspend fun disconnect() {
        webSocket?.close(1000, null)
        webSocket = null
    }

    suspend fun send(event: Int, messageId: String, payload: ByteArray?) {
        webSocket?.send(frame(event, messageId, payload))
    }

    suspend fun requestResponse(event: Int, messageId: String, payload: ByteArray?): SockratesResult<SocketMessage> {
        val socket = webSocket ?: return SockratesResult.Failure(RequestResponseFailureReason.SocketNotConnected)
        val answer = CompletableDeferred<SocketMessage>()
        pendingRequests[messageId] = answer
        if (!socket.send(frame(event, messageId, payload))) {
            pendingRequests.remove(messageId)
            return SockratesResult.Failure(RequestResponseFailureReason.Other)
        }
        val message = withTimeoutOrNull(RESPONSE_TIMEOUT_MILLIS) { answer.await() }
        pendingRequests.remove(messageId)
        return message?.let { SockratesResult.Success(it) }
            ?: SockratesResult.Failure(RequestResponseFailureReason.ResponseTimeout(RESPONSE_TIMEOUT_MILLIS))
    }

    private fun frame(event: Int, messageId: String, payload: ByteArray?) =
        SocketMessage(event = event, id = messageId, payload = payload?.toByteString()).encodeByteString()

    private companion object {
        const val RESPONSE_TIMEOUT_MILLIS = 5_000L
    }
}
