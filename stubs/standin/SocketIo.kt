// Part of the stand-in meeting backend (no real backend can be had here): the room-node's
// socket.io endpoint, speaking Engine.IO v4 / socket.io v5 over WebSocket only, as the SDK's
// socket.io client connects (transport websocket). Namespace "/" only; events, acks, pings.
package standin

import io.ktor.server.routing.Route
import io.ktor.server.websocket.DefaultWebSocketServerSession
import io.ktor.server.websocket.webSocket
import io.ktor.websocket.Frame
import io.ktor.websocket.readText
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

/** One connected socket.io client. */
class SioClient(val query: Map<String, String>) {
    private val out = Channel<String>(Channel.UNLIMITED)
    private val nextAck = AtomicInteger()
    private val pendingAcks = ConcurrentHashMap<Int, (JsonArray) -> Unit>()

    /** An event from the client: name, arguments, and the ack to answer it with (if it asked for one). */
    var onEvent: (event: String, args: JsonArray, ack: ((JsonElement) -> Unit)?) -> Unit = { _, _, _ -> }
    var onClose: () -> Unit = {}

    fun emit(event: String, data: JsonElement, onAck: ((JsonArray) -> Unit)? = null) {
        val id = onAck?.let { nextAck.incrementAndGet().also { id -> pendingAcks[id] = onAck } }
        out.trySend("42${id ?: ""}" + JsonArray(listOf(JsonPrimitive(event), data)))
    }

    fun close() { out.trySend(CLOSE) }

    internal suspend fun run(session: DefaultWebSocketServerSession) = with(session) {
        send(Frame.Text("0" + """{"sid":"${UUID.randomUUID()}","upgrades":[],"pingInterval":$PING_MS,"pingTimeout":$PING_MS,"maxPayload":1000000}"""))
        val writer = launch {
            for (packet in out) {
                if (packet == CLOSE) { close(); break }
                send(Frame.Text(packet))
            }
        }
        val pinger = launch { while (true) { delay(PING_MS); out.trySend("2") } }
        try {
            for (frame in incoming) {
                // Binary frames are skipped, so socket.io binary packets that carry attachments
                // are not handled by this stub, while a socket.io server accepts them.
                if (frame is Frame.Text) receive(frame.readText())
            }
        } finally {
            pinger.cancel(); writer.cancel(); out.close()
            onClose()
        }
    }

    private fun receive(packet: String) {
        when {
            // A pong is only dropped here. An Engine.IO server closes a connection whose pong
            // misses pingTimeout, but this stub never times a client out.
            packet == "3" -> Unit // pong
            packet == "2" -> out.trySend("3")
            // Any namespace named in the connect packet is ignored, and the reply carries none. A
            // socket.io server would answer for the namespace that was asked for.
            packet.startsWith("40") -> out.trySend("40" + """{"sid":"${UUID.randomUUID()}"}""")
            packet.startsWith("41") -> close()
            packet.startsWith("42") || packet.startsWith("43") -> {
                val body = packet.substring(2)
                val idEnd = body.indexOfFirst { !it.isDigit() }.let { if (it < 0) body.length else it }
                val id = body.substring(0, idEnd).toIntOrNull()
                val args = Json.parseToJsonElement(body.substring(idEnd)) as JsonArray
                if (packet.startsWith("43")) {
                    id?.let { pendingAcks.remove(it)?.invoke(args) }
                } else {
                    val ack: ((JsonElement) -> Unit)? = id?.let { ackId -> { data -> out.trySend("43$ackId" + JsonArray(listOf(data))) } }
                    onEvent((args[0] as JsonPrimitive).content, JsonArray(args.drop(1)), ack)
                }
            }
        }
    }

    private companion object {
        const val CLOSE = "\u0000close"
        const val PING_MS = 25_000L
    }
}

/** Serves socket.io at [path]; [onConnect] gets each client before its first event. */
fun Route.socketIo(path: String, onConnect: (SioClient) -> Unit) {
    webSocket(path) {
        val client = SioClient(call.request.queryParameters.entries().associate { it.key to it.value.first() })
        onConnect(client)
        client.run(this)
    }
}
