// Part of the stand-in meeting backend: the room-node's signalling over socket.io. A request is
// an event whose one argument is the string {"type": method, "payload": ...}; it is answered
// through its ack with the string {"type": "websocket/...", "payload": ...}. Pushes go out as the
// event "event://server-simple-message" with a string of the same shape. Media is signalling
// only: transports, producers and consumers are ids.
package standin

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import java.util.UUID

class RoomNode(private val server: MeetingServer) {
    private lateinit var room: Room
    private lateinit var peer: Peer

    fun attach(client: SioClient) {
        val claims = MeetingServer.claims(client.query["authToken"].orEmpty())
        room = server.room(client.query["roomURL"] ?: claims["meetingId"].orEmpty())
        val preset = server.presets[claims["preset"]] ?: Preset.PARTICIPANT
        peer = Peer(client.query["peerId"] ?: UUID.randomUUID().toString(), claims["participantId"].orEmpty(),
            claims["name"].orEmpty(), preset, client)
        room.peers[peer.id] = peer
        client.onEvent = { _, args, ack ->
            val request = Json.parseToJsonElement((args.firstOrNull() as? JsonPrimitive)?.content ?: "{}").jsonObject
            val method = request["type"]?.jsonPrimitive?.content.orEmpty()
            val payload = request["payload"]?.takeIf { it !is JsonNull }
            val (type, answer) = handle(method, payload)
            ack?.invoke(JsonPrimitive(message(type, answer)))
        }
        client.onClose = {
            room.peers.remove(peer.id)
            if (peer.joined) room.broadcast("websocket/peer-closed", buildJsonObject { put("id", peer.id); put("peerId", peer.id) })
        }
    }

    private fun handle(method: String, payload: JsonElement?): Pair<String, JsonElement> = when (method) {
        "getRoomState" -> "websocket/room-state" to buildJsonObject {
            put("roomState", buildJsonObject {
                put("displayTitle", room.title)
                put("peers", buildJsonArray { room.joined().forEach { add(peerJson(it)) } })
                put("plugins", buildJsonArray {
                    room.plugins.forEach { (id, by) -> add(buildJsonObject { put("id", id); put("enabledBy", by) }) }
                })
            })
        }
        "getRouterRtpCapabilities" -> "websocket/router-capability" to buildJsonObject {
            put("codecs", buildJsonArray {}); put("headerExtensions", buildJsonArray {})
        }
        "createWebRtcTransport" -> "websocket/create-transport" to buildJsonObject {
            put("id", UUID.randomUUID().toString())
            put("iceParameters", buildJsonObject {}); put("iceCandidates", buildJsonArray {})
            put("dtlsParameters", buildJsonObject {})
        }
        "joinRoom" -> {
            peer.joined = true
            room.broadcast("websocket/peer-joined", peerJson(peer), except = peer)
            "websocket/join-room" to buildJsonObject {
                put("peers", buildJsonArray { room.joined().filter { it !== peer }.forEach { add(peerJson(it)) } })
                put("startedAt", room.startedAt)
                put("isHost", peer.preset.isHost)
            }
        }
        "produce" -> {
            val id = UUID.randomUUID().toString()
            peer.producers[id] = payload?.jsonObject?.get("kind")?.jsonPrimitive?.content.orEmpty()
            "websocket/producer-connect" to buildJsonObject { put("id", id) }
        }
        "connectWebRtcTransport" -> "websocket/connect-transport" to buildJsonObject {}
        "getChatMessages" -> "websocket/get-chat-messages" to buildJsonObject { put("messages", buildJsonArray {}) }
        "getPolls" -> "websocket/get-polls" to buildJsonObject { put("polls", buildJsonObject {}) }
        else -> "websocket/resolve" to buildJsonObject {}
    }

    companion object {
        const val PUSH = "event://server-simple-message"

        fun message(type: String, payload: JsonElement) = buildJsonObject { put("type", type); put("payload", payload) }.toString()

        fun push(to: Peer, type: String, payload: JsonElement) {
            to.link?.emit(PUSH, JsonPrimitive(message(type, payload)))
        }

        fun peerJson(p: Peer): JsonObject = buildJsonObject {
            put("id", p.id); put("userId", p.userId); put("displayName", p.name)
            put("isHost", p.preset.isHost); put("audioMuted", p.audioMuted); put("videoEnabled", p.videoEnabled)
            put("flags", buildJsonObject { put("recorder", false); put("hiddenParticipant", false) })
            put("participantMetadata", buildJsonObject { put("presetName", p.preset.name) })
        }
    }
}
