// The stand-in meeting backend (the real one can't be had here): REST API, room-node socket.io
// and socket-service WebSocket in one small in-process server on 127.0.0.1 with a free port.
// It keeps each room's state in memory and computes every answer and push from that state.
package standin

import io.evbenor.core.socket.socketservice.SocketServiceUtils
import io.ktor.server.cio.CIO
import io.ktor.server.engine.EmbeddedServer
import io.ktor.server.engine.embeddedServer
import io.ktor.server.routing.routing
import io.ktor.server.websocket.WebSockets
import io.ktor.server.application.install
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonPrimitive
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap

/**
 * Presets are chosen by whoever starts the server: a token's `preset` claim names one of [presets].
 * Tokens are JWT-shaped (base64url JSON payload); no signature is checked.
 */
class MeetingServer(
    val presets: Map<String, Preset> = mapOf("host" to Preset.HOST, "participant" to Preset.PARTICIPANT),
    val plugins: List<Plugin> = listOf(Plugin("whiteboard", "Whiteboard"), Plugin("document-sharing", "Document Sharing")),
) {
    val rooms = ConcurrentHashMap<String, Room>()
    val files = ConcurrentHashMap<String, Pair<io.ktor.http.ContentType, ByteArray>>() // uploads: content type, bytes
    val logs = java.util.concurrent.CopyOnWriteArrayList<String>()
    /** Plugin tokens handed out by authorize: token -> (plugin id, room name, peer id). */
    val pluginTokens = ConcurrentHashMap<String, Triple<String, String, String>>()
    /** Socket-service requests by event id; each job adds its own. */
    val socketHandlers = ConcurrentHashMap<Int, SocketServiceHandler>().apply {
        // A room broadcast reaches the room's other peers under the same event id.
        put(SocketServiceUtils.RoomEvent.BROADCAST_MESSAGE.id) { from, payload ->
            from.room.pushSocket(SocketServiceUtils.RoomEvent.BROADCAST_MESSAGE.id, payload, except = from)
            null
        }
        putAll(socketServiceChat)
        putAll(liveStreamHandlers)
    }
    private var server: EmbeddedServer<*, *>? = null
    var port = 0
        private set

    /** The base URL an app gives the SDK (DyteMeetingInfoV2.baseUrl). */
    val baseUrl get() = "http://127.0.0.1:$port/v2"

    fun start(): MeetingServer = apply {
        val engine = embeddedServer(CIO, port = 0, host = "127.0.0.1") {
            install(WebSockets)
            routing {
                rest(this@MeetingServer)
                socketIo("/socket.io/") { client -> RoomNode(this@MeetingServer).attach(client) }
            }
        }
        engine.start(wait = false)
        server = engine
        port = runBlocking { engine.engine.resolvedConnectors().first().port }
    }

    fun stop() {
        server?.stop(100, 1000)
        server = null
    }

    fun room(name: String) = rooms.getOrPut(name) { Room(name) }

    fun preset(claims: Claims) = presets[claims.preset] ?: Preset.PARTICIPANT

    /** A plugin's base URL: its own, else its page on this server. */
    fun baseUrlOf(plugin: Plugin) = plugin.baseURL ?: "$baseUrl/plugin-apps/${plugin.id}"

    companion object {
        /** A JWT-shaped token with the given claims (unsigned). */
        fun token(claims: Map<String, String>): String {
            val enc = Base64.getUrlEncoder().withoutPadding()
            val payload = JsonObject(claims.mapValues { kotlinx.serialization.json.JsonPrimitive(it.value) }).toString()
            return enc.encodeToString("""{"alg":"none","typ":"JWT"}""".toByteArray()) + "." +
                enc.encodeToString(payload.toByteArray()) + ".sig"
        }

        fun claims(token: String): Map<String, String> {
            val part = token.split(".").getOrNull(1) ?: return emptyMap()
            val json = runCatching { Json.parseToJsonElement(String(Base64.getUrlDecoder().decode(part))) as JsonObject }
                .getOrNull() ?: return emptyMap()
            return json.mapValues { it.value.jsonPrimitive.content }
        }
    }
}

/** A plugin the server lists; a null baseURL serves it from this server. */
data class Plugin(val id: String, val name: String, val description: String = name, val baseURL: String? = null,
                  val staggered: Boolean = false, val private: Boolean = false)
