// Part of the stand-in meeting backend: the room-node's signalling over socket.io. A request is
// an event whose one argument is the string {"type": method, "payload": ...}; it is answered
// through its ack with the string {"type": "websocket/...", "payload": ...}. Pushes go out as the
// event "event://server-simple-message" with a string of the same shape. Media is signalling
// only: transports, producers and consumers are ids.
package standin

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import java.util.UUID

class RoomNode(private val server: MeetingServer) {
    private lateinit var room: Room
    private lateinit var peer: Peer
    /** Pushes that must reach the requester after its ack. */
    private val after = mutableListOf<() -> Unit>()

    fun attach(client: SioClient) {
        val claims = MeetingServer.claims(client.query["authToken"].orEmpty())
        room = server.room(client.query["roomURL"] ?: claims["meetingId"].orEmpty())
        val preset = server.preset(Claims(claims))
        peer = Peer(client.query["peerId"] ?: UUID.randomUUID().toString(), claims["participantId"].orEmpty(),
            claims["name"].orEmpty(), preset, client)
        room.peers[peer.id] = peer
        client.onEvent = { _, args, ack ->
            val request = Json.parseToJsonElement((args.firstOrNull() as? JsonPrimitive)?.content ?: "{}").jsonObject
            val method = request["type"]?.jsonPrimitive?.content.orEmpty()
            val payload = request["payload"]?.takeIf { it !is JsonNull }
            synchronized(room) {
                val (type, answer) = handle(method, payload)
                ack?.invoke(JsonPrimitive(message(type, answer)))
                after.forEach { it() }
                after.clear()
            }
        }
        client.onClose = {
            synchronized(room) {
                leave(room, peer)
                room.peers.remove(peer.id)
            }
        }
    }

    private fun handle(method: String, payload: JsonElement?): Pair<String, JsonElement> = when (method) {
        "getRoomState" -> "websocket/room-state" to buildJsonObject {
            put("roomState", buildJsonObject {
                put("displayTitle", room.title)
                // A peer the waiting room holds sees nobody until it is let in.
                put("peers", buildJsonArray { if (!held()) room.joined().forEach { add(peerJson(it)) } })
                put("plugins", buildJsonArray {
                    room.plugins.forEach { (id, by) -> add(buildJsonObject { put("id", id); put("enabledBy", by) }) }
                })
            })
        }
        "getRouterRtpCapabilities" -> "websocket/router-capability" to buildJsonObject {
            // The router answers with no codecs or header extensions; a real media router lists
            // the codecs it can forward, so a client here has nothing to negotiate against.
            put("codecs", buildJsonArray {}); put("headerExtensions", buildJsonArray {})
        }
        "createWebRtcTransport" -> "websocket/create-transport" to buildJsonObject {
            // The transport is only a fresh id; with empty ICE parameters, no ICE candidates and
            // no DTLS parameters, no WebRTC connection can be set up from it, unlike a real
            // transport.
            put("id", UUID.randomUUID().toString())
            put("iceParameters", buildJsonObject {}); put("iceCandidates", buildJsonArray {})
            put("dtlsParameters", buildJsonObject {})
        }
        "joinRoom" -> "websocket/join-room" to join()
        // Own media: the peer's producers, their consumers on the other peers, mute state.
        "produce" -> {
            val p = payload as? JsonObject
            // The client's rtpParameters and appData are stored as sent and later copied unchanged
            // into each consumer; no check against any router's or consumer's capabilities is made
            // here.
            val producer = Producer(UUID.randomUUID().toString(), peer, p.str("kind").orEmpty(), p?.get("rtpParameters"), p?.get("appData"))
            peer.producers[producer.id] = producer
            if (producer.camera) peer.videoEnabled = true
            // The client makes its mic producer only while its audio is on.
            if (producer.kind == "audio" && peer.audioMuted) {
                peer.audioMuted = false
                room.broadcast("websocket/peer-unmuted", buildJsonObject { put("peerId", peer.id) }, except = peer)
            }
            after += { others().forEach { consume(it, producer) } }
            "websocket/producer-connect" to buildJsonObject { put("id", producer.id) }
        }
        "closeProducer" -> resolve { peer.producers.remove(payload.str("producerId"))?.let { close(it) } }
        "pauseProducer", "resumeProducer" -> resolve {
            peer.producers[payload.str("producerId")]?.let { p ->
                p.paused = method == "pauseProducer"
                if (p.camera) peer.videoEnabled = !p.paused
                p.consumers.forEach { (id, to) -> push(to, if (p.paused) "websocket/consumer-paused" else "websocket/consumer-resumed", idJson(id)) }
            }
        }
        "muteSelf", "unmuteSelf" -> resolve {
            peer.audioMuted = method == "muteSelf"
            room.broadcast(if (peer.audioMuted) "websocket/peer-muted" else "websocket/peer-unmuted", buildJsonObject { put("peerId", peer.id) })
        }
        // Participants: pages of the joined peers, the pinned peer.
        "getPage" -> "websocket/get-page" to buildJsonObject {
            put("peerIds", JsonArray(page(peer, payload.str("pageNum")?.toIntOrNull() ?: 0).map { JsonPrimitive(it) }))
        }
        "pinPeer" -> resolve {
            room.pinned = payload.str("id")?.takeIf { room.peers[it]?.joined == true }
            room.broadcast("websocket/pin-peer", buildJsonObject { put("peerId", room.pinned) })
        }
        // Host controls: applied to the targets, nothing checked.
        "disableAudioPeerNew" -> resolve { target(payload)?.let { push(it, "websocket/disable-audio", buildJsonObject {}) } }
        "disableVideoPeer" -> resolve { target(payload)?.let { push(it, "websocket/disable-video", buildJsonObject {}) } }
        "muteAllNew" -> resolve {
            room.broadcast("websocket/mute-all", buildJsonObject { put("allowUnMute", payload.str("allowUnMute")?.toBooleanStrictOrNull()) }, except = peer)
        }
        "muteAllVideo" -> resolve { room.broadcast("websocket/mute-all-video", buildJsonObject {}, except = peer) }
        "kick" -> resolve { target(payload)?.let { kick(it, "KICK") } }
        "kickAll" -> resolve { others().forEach { kick(it, "KICK_ALL") } }
        // Polls: kept per room, one vote per voter (user id).
        "getPolls" -> "websocket/get-polls" to buildJsonObject {
            put("polls", buildJsonObject { room.polls.values.forEach { put(it.id, pollJson(it)) } })
        }
        "newPoll" -> {
            val p = payload as? JsonObject
            val poll = Poll(UUID.randomUUID().toString(), p.str("question").orEmpty(),
                (p?.get("options") as? JsonArray)?.map { it.jsonPrimitive.content }.orEmpty(),
                p.str("anonymous") == "true", p.str("hideVotes") == "true", peer.name)
            room.polls[poll.id] = poll
            pollUpdate(poll)
        }
        "votePoll" -> {
            val poll = room.polls[payload.str("pollId")]
            val index = payload.str("index")?.toIntOrNull() ?: -1
            if (poll != null && index in poll.options.indices && peer.userId !in poll.votes) {
                poll.votes[peer.userId] = index to peer.name
                pollUpdate(poll)
            } else "websocket/resolve" to buildJsonObject { put("err", "vote not counted") }
        }
        // Plugins: the active ones and who enabled them (peer id); page messages passed on.
        "addPlugin" -> resolve {
            val id = payload.str("id").orEmpty()
            if (room.plugins.none { it.first == id }) {
                room.plugins += id to peer.id
                room.broadcast("websocket/enable-plugin", buildJsonObject { put("id", id); put("enabledBy", peer.id) })
            }
        }
        "removePlugin" -> resolve {
            val id = payload.str("id").orEmpty()
            if (room.plugins.removeIf { it.first == id }) room.broadcast("websocket/disable-plugin", buildJsonObject { put("id", id) })
        }
        // A room message reaches the room's other peers.
        "roomMessage" -> resolve { room.broadcast("websocket/room-message", payloadJson(payload), except = peer) }
        "pluginEvent" -> resolve { room.broadcast("websocket/plugin-event", payloadJson(payload), except = peer) }
        "storePluginData" -> resolve {
            room.pluginData[payload.str("id").orEmpty()] = payload ?: JsonObject(emptyMap())
            room.broadcast("websocket/plugin-data", payloadJson(payload), except = peer)
        }
        "getPluginData" -> "websocket/plugin-data" to buildJsonObject {
            put("payload", room.pluginData[payload.str("id").orEmpty()] ?: buildJsonObject { put("id", payload.str("id")) })
        }
        // Webinar stage: the requests (peer id -> type) and the presenters.
        "requestToJoinStage" -> resolve {
            val type = (payload as? JsonPrimitive)?.contentOrNull ?: "REQUEST_TO_PRESENT"
            room.stageRequests[peer.id] = type
            stageTold().forEach { push(it, "websocket/request-to-join-stage-peer-added", stageRequestJson(peer.id)) }
        }
        "withdrawRequestToJoinStage" -> resolve {
            if (room.stageRequests.remove(peer.id) != null) {
                stageTold().forEach { push(it, "websocket/request-to-join-stage-peer-withdrawn", idJson(peer.id)) }
            }
        }
        "acceptAllRequestToJoinStage" -> resolve {
            (payload as? JsonArray)?.mapNotNull { it.str("id") }?.forEach { id ->
                val type = room.stageRequests.remove(id) ?: return@forEach
                room.peers[id]?.let { push(it, "websocket/request-to-join-stage-accepted", buildJsonObject { put("requestToJoinType", type) }) }
                room.broadcast("websocket/peer-added-to-stage", idJson(id))
            }
        }
        "rejectRequestToJoinStage" -> resolve {
            val id = payload.str("id").orEmpty()
            if (room.stageRequests.remove(id) != null) room.broadcast("websocket/peer-rejected-to-join-stage", idJson(id))
        }
        "startPresenting" -> resolve {
            room.stageRequests.remove(peer.id)
            if (room.presenters.add(peer.id)) {
                push(peer, "websocket/started-presenting", buildJsonObject {})
                room.broadcast("websocket/peer-started-presenting", idJson(peer.id), except = peer)
            }
        }
        "stopPresenting" -> resolve { stopPresenting(peer, "websocket/peer-stopped-presenting") }
        "removePeerFromStage" -> resolve { target(payload)?.let { stopPresenting(it, "websocket/peer-removed-from-stage") } }
        // Waiting room: a waitlisted peer is let in (it then joins again) or turned away.
        "acceptWaitingRequest", "rejectWaitingRequest" -> resolve {
            room.peers[payload.str("id")]?.takeIf { it.waitlisted }?.let { t ->
                t.waitlisted = false
                t.admitted = method == "acceptWaitingRequest"
                push(t, if (t.admitted) "websocket/waitlist-accepted" else "websocket/waitlist-rejected", buildJsonObject {})
                room.hosts().forEach { push(it, "websocket/waitlist-peer-closed", idJson(t.id)) }
            }
        }
        "connectWebRtcTransport" -> "websocket/connect-transport" to buildJsonObject {}
        // Chat: the room's messages, each stamped with its sender and pushed to every joined peer, the sender too.
        "getChatMessages" -> "websocket/get-chat-messages" to buildJsonObject { put("messages", JsonArray(room.chat.toList())) }
        "chatMessage" -> resolve {
            val message = JsonObject((payload as? JsonObject).orEmpty() + mapOf("userId" to JsonPrimitive(peer.id), "displayName" to JsonPrimitive(peer.name)))
            room.chat += message
            room.broadcast("websocket/new-chat-message", message)
        }
        else -> "websocket/resolve" to buildJsonObject {}
    }

    private fun join(): JsonObject {
        if (held()) {
            if (!peer.waitlisted) {
                peer.waitlisted = true
                room.hosts().forEach { push(it, "websocket/waitlist-peer-added", buildJsonObject { put("id", peer.id); put("name", peer.name) }) }
            }
            return buildJsonObject { put("waitlisted", true); put("startedAt", room.startedAt); put("isHost", peer.preset.isHost) }
        }
        if (!peer.joined) {
            enter(room, peer)
            after += {
                others().forEach { o -> o.producers.values.forEach { consume(peer, it) } }
                room.pinned?.let { push(peer, "websocket/pin-peer", buildJsonObject { put("peerId", it) }) }
                selectedPeers(room)
            }
        }
        return buildJsonObject {
            put("peers", buildJsonArray { others().forEach { add(peerJson(it)) } })
            put("startedAt", room.startedAt)
            put("isHost", peer.preset.isHost)
            if (peer.preset.isHost) {
                put("waitlistedPeers", buildJsonArray { room.peers.values.filter { it.waitlisted }.forEach { add(peerJson(it)) } })
                put("requestToJoinPeersList", buildJsonArray { room.stageRequests.keys.forEach { add(stageRequestJson(it)) } })
            }
        }
    }

    private fun others() = room.joined().filter { it !== peer }

    /** Who hears of this peer's stage request: the hosts and the requester. */
    private fun stageTold() = (room.hosts() + peer).distinct()
    private fun held() = peer.preset.waitingRoom && !peer.admitted

    private fun target(payload: JsonElement?) = room.peers[payload.str("id")]?.takeIf { it.joined }

    private fun resolve(action: () -> Unit): Pair<String, JsonElement> {
        action()
        return "websocket/resolve" to buildJsonObject {}
    }

    /** Page 0 is the grid's selected peers; pages from 1 split the joined peers, self first, into pages. */
    private fun page(of: Peer, num: Int): List<String> {
        val size = of.preset.pageSize
        val all = listOf(of.id) + room.joined().filter { it !== of && !it.recorder }.map { it.id }
        return (if (num == 0) all.take(size + 1) else all.drop((num - 1) * size).take(size)) - of.id
    }

    /** A new consumer of [producer] for [to]; once [to] acks it, the consumer is resumed unless the producer is paused. */
    private fun consume(to: Peer, producer: Producer) {
        val id = UUID.randomUUID().toString()
        producer.consumers[id] = to
        val consumer = buildJsonObject {
            put("id", id); put("peerId", producer.peer.id); put("producerId", producer.id); put("kind", producer.kind)
            put("rtpParameters", producer.rtpParameters ?: buildJsonObject {})
            // Without appData from the producer, a default marking the stream as not a screen
            // share is sent. This stub has no real media behind it, so the consumer is only an id
            // the client is told about.
            put("appData", producer.appData ?: buildJsonObject { put("screenShare", false); put("peerId", producer.peer.id) })
        }
        to.link?.emit(PUSH, JsonPrimitive(message("websocket/new-consumer", consumer))) {
            synchronized(room) {
                if (!producer.paused && producer.consumers.containsKey(id)) push(to, "websocket/consumer-resumed", idJson(id))
            }
        }
    }

    private fun kick(t: Peer, kickType: String) {
        push(t, "websocket/kicked", buildJsonObject { put("kickType", kickType) })
        leave(room, t)
    }

    private fun stopPresenting(p: Peer, type: String) {
        if (!room.presenters.remove(p.id)) return
        push(p, "websocket/stopped-presenting", buildJsonObject {})
        room.broadcast(type, idJson(p.id), except = p)
    }

    private fun pollUpdate(poll: Poll): Pair<String, JsonElement> {
        val update = buildJsonObject { put("poll", pollJson(poll)) }
        room.broadcast("websocket/update-poll", update)
        return "websocket/update-poll" to update
    }

    private fun stageRequestJson(id: String) = buildJsonObject {
        put("id", id); put("name", room.peers[id]?.name); put("requestToJoinType", room.stageRequests[id])
    }

    companion object {
        const val PUSH = "event://server-simple-message"

        fun message(type: String, payload: JsonElement) = buildJsonObject { put("type", type); put("payload", payload) }.toString()

        fun push(to: Peer, type: String, payload: JsonElement) {
            to.link?.emit(PUSH, JsonPrimitive(message(type, payload)))
        }

        fun peerJson(p: Peer): JsonObject = buildJsonObject {
            put("id", p.id); put("userId", p.userId); put("displayName", p.name); put("name", p.name)
            put("isHost", p.preset.isHost); put("audioMuted", p.audioMuted); put("videoEnabled", p.videoEnabled)
            put("flags", buildJsonObject { put("recorder", p.recorder); put("hiddenParticipant", p.recorder) })
            put("participantMetadata", buildJsonObject { put("presetName", p.preset.name) })
        }

        /** Adds [p] to the joined peers; the others hear of it. */
        fun enter(room: Room, p: Peer) {
            p.joined = true
            p.joinedSeq = System.nanoTime()
            room.peers[p.id] = p
            room.broadcast("websocket/peer-joined", peerJson(p), except = p)
        }

        /** Takes [p] out of the meeting: its producers closed, its requests dropped, the others told. */
        fun leave(room: Room, p: Peer) {
            if (p.waitlisted) {
                p.waitlisted = false
                room.hosts().forEach { push(it, "websocket/waitlist-peer-closed", idJson(p.id)) }
            }
            if (!p.joined) return
            p.joined = false
            p.producers.values.forEach { close(it) }
            p.producers.clear()
            room.joined().forEach { o -> o.producers.values.forEach { pr -> pr.consumers.values.removeIf { it === p } } }
            room.stageRequests.remove(p.id)
            room.presenters.remove(p.id)
            room.broadcast("websocket/peer-closed", buildJsonObject { put("id", p.id); put("peerId", p.id) })
            if (room.pinned == p.id) {
                room.pinned = null
                room.broadcast("websocket/pin-peer", buildJsonObject { put("peerId", null as String?) })
            }
            selectedPeers(room)
        }

        /** Closes [producer]: each consumer of it is told. */
        private fun close(producer: Producer) {
            producer.consumers.forEach { (id, to) -> push(to, "websocket/consumer-closed", idJson(id)) }
            producer.consumers.clear()
            if (producer.camera) producer.peer.videoEnabled = false
        }

        /** The grid's peers for each joined peer: the first page of the others. */
        private fun selectedPeers(room: Room) {
            val joined = room.joined()
            joined.filter { !it.recorder }.forEach { p ->
                val ids = joined.filter { it !== p && !it.recorder }.take(p.preset.pageSize).map { JsonPrimitive(it.id) }
                push(p, "websocket/selected-peers", buildJsonObject { put("peerIds", JsonArray(ids)) })
            }
        }

        private fun idJson(id: String) = buildJsonObject { put("id", id) }
        private fun payloadJson(payload: JsonElement?) = buildJsonObject { put("payload", payload ?: JsonObject(emptyMap())) }

        private fun pollJson(poll: Poll) = buildJsonObject {
            put("id", poll.id); put("question", poll.question); put("anonymous", poll.anonymous)
            put("hideVotes", poll.hideVotes); put("createdBy", poll.createdBy)
            put("options", buildJsonArray {
                poll.options.forEachIndexed { i, text ->
                    val votes = poll.votes.filterValues { it.first == i }
                    add(buildJsonObject {
                        put("text", text); put("count", votes.size)
                        put("votes", buildJsonArray {
                            if (!poll.anonymous) votes.forEach { (id, v) -> add(buildJsonObject { put("id", id); put("name", v.second) }) }
                        })
                    })
                }
            })
        }

        private fun JsonElement?.str(key: String) = ((this as? JsonObject)?.get(key) as? JsonPrimitive)?.contentOrNull
    }
}
