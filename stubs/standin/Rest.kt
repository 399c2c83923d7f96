// Part of the stand-in meeting backend: the REST API the SDK's ApiClient calls (its companion
// lists the paths), answered from the token's claims and the rooms' state. v2 answers go to
// tokens with a meetingId claim, v1 answers to the others.
package standin

import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.http.encodeURLPathPart
import io.ktor.server.request.contentType
import io.ktor.server.request.receiveChannel
import io.ktor.server.request.receiveText
import io.ktor.server.response.respondBytes
import io.ktor.server.response.respondText
import io.ktor.server.routing.RoutingCall
import io.ktor.server.routing.Route
import io.ktor.server.routing.delete
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import io.ktor.server.routing.put
import io.ktor.server.routing.route
import io.ktor.utils.io.toByteArray
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonObjectBuilder
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import java.util.UUID

fun Route.rest(server: MeetingServer) = route("/v2") {
    socketService(server)
    get("participant") {
        val c = call.claims()
        val preset = server.preset(c)
        call.json(
            if (c.isV2) buildJsonObject {
                put("data", buildJsonObject {
                    put("participant", buildJsonObject {
                        put("id", c.participantId); put("name", c.name)
                        put("custom_participant_id", c.participantId); put("organization_id", "org")
                    })
                    put("preset", preset.v2())
                })
            } else buildJsonObject {
                put("user", buildJsonObject {
                    put("id", c.participantId); put("name", c.name)
                    put("clientSpecificId", c.participantId); put("organizationId", "org")
                })
            }
        )
    }
    get("preset") { call.json(data { put("preset", server.preset(call.claims()).v1()) }) }
    get("ice-servers") {
        // The ICE server list is fixed in this stub: one STUN entry on this machine and no TURN
        // entry or credentials, whatever the token; a real meeting backend hands out its own
        // servers.
        call.json(buildJsonObject { put("iceServers", buildJsonArray { add(buildJsonObject { put("url", "stun:127.0.0.1:3478") }) }) })
    }
    post("logs") { server.logs += call.receiveText(); call.json(buildJsonObject {}) }
    get("ip-details") { call.json(buildJsonObject { put("location", "0.0,0.0") }) }
    route("rooms/{room}") {
        liveStream(server)
        get("node") {
            val room = call.room(server)
            // The room node link points back at this same server, so the SDK's socket.io
            // signalling lands on this process's RoomNode.
            val session = buildJsonObject { put("title", room.title); put("roomNodeLink", "http://127.0.0.1:${server.port}") }
            call.json(buildJsonObject {
                put("success", true)
                put("data", if (call.claims().isV2) session else buildJsonObject { put("session", session) })
            })
        }
        // The room's recording: a recorder peer joins the room when it starts and leaves when it stops.
        post("recordings") {
            val room = call.room(server)
            val (rec, started) = synchronized(room) {
                room.recording?.let { it to false } ?: (UUID.randomUUID().toString() to Peer("recorder-" + UUID.randomUUID(), "recorder",
                    "Recorder", Preset("recorder", canPublishAudio = false, canPublishVideo = false), null, recorder = true))
                    .also { room.recording = it }.let { it to true }
            }
            call.json(recordingJson(rec.first, call.claims().isV2))
            if (started) synchronized(room) { RoomNode.enter(room, rec.second); room.onRecordingChanged(true) }
        }
        get("recordings/active") {
            val rec = call.room(server).recording
            if (rec == null) call.json(buildJsonObject { put("error", "no active recording") }, HttpStatusCode.NotFound)
            else call.json(recordingJson(rec.first, call.claims().isV2))
        }
        put("recordings/{id}") {
            val room = call.room(server)
            val rec = synchronized(room) { room.recording?.takeIf { it.first == call.parameters["id"] }?.also { room.recording = null } }
            if (rec == null) call.json(buildJsonObject { put("error", "no such recording") }, HttpStatusCode.NotFound)
            else {
                call.json(recordingJson(rec.first, call.claims().isV2))
                synchronized(room) { RoomNode.leave(room, rec.second); room.peers.remove(rec.second.id); room.onRecordingChanged(false) }
            }
        }
    }
    get("plugins") { call.json(data { put("plugins", JsonArray(server.plugins.map { server.pluginJson(it) })) }) }
    get("plugins/{id}") {
        val plugin = server.plugins.firstOrNull { it.id == call.parameters["id"] }
        if (plugin == null) call.json(buildJsonObject { put("error", "no such plugin") }, HttpStatusCode.NotFound)
        else call.json(buildJsonObject { put("data", server.pluginJson(plugin)) })
    }
    post("plugins/{id}/authorize") {
        val body = Json.parseToJsonElement(call.receiveText()).jsonObject
        val token = UUID.randomUUID().toString()
        server.pluginTokens[token] = Triple(call.parameters["id"]!!, body["roomName"]?.jsonPrimitive?.content.orEmpty(),
            body["peerId"]?.jsonPrimitive?.content.orEmpty())
        call.json(data { put("token", token) })
    }
    // The plugin's page: served to a token that authorize gave out for this plugin.
    get("plugin-apps/{id}") {
        val id = call.parameters["id"]!!
        if (server.pluginTokens[call.request.queryParameters["auth"]]?.first != id) call.respondText("", status = HttpStatusCode.Unauthorized)
        else call.respondText("<html><body data-plugin=\"$id\"></body></html>", ContentType.Text.Html)
    }
    get("plugin-apps/{id}/config.json") {
        val plugin = server.plugins.firstOrNull { it.id == call.parameters["id"] }
        if (plugin == null) call.json(buildJsonObject { put("error", "no such plugin") }, HttpStatusCode.NotFound)
        else call.json(buildJsonObject {
            put("name", plugin.name); put("pluginId", plugin.id); put("version", "1.0.0"); put("description", plugin.description)
            put("author", "standin"); put("repository", null as String?); put("tags", buildJsonArray {})
            put("picture", ""); put("url", server.baseUrlOf(plugin))
            put("files", buildJsonObject { put("include", buildJsonArray { add(JsonPrimitive("index.html")) }); put("exclude", buildJsonArray {}) })
            put("views", buildJsonObject {})
        })
    }
    // Uploads: a presigned pair of URLs on this server; PUT stores the bytes, GET serves them.
    get("presigned-url") {
        // These URLs carry no signature or expiry, unlike presigned storage URLs, so anyone who
        // knows the id can PUT or GET the file; the file name is only path-encoded and prefixed
        // with a UUID.
        val id = UUID.randomUUID().toString() + "-" + call.request.queryParameters["fileName"].orEmpty().encodeURLPathPart()
        val url = "http://127.0.0.1:${server.port}/v2/files/$id"
        call.json(data { put("putLocation", url); put("getLocation", url) })
    }
    put("files/{id}") {
        server.files[call.parameters["id"]!!] = (call.request.contentType().takeIf { it != ContentType.Any } ?: ContentType.Application.OctetStream) to call.receiveChannel().toByteArray()
        call.respondText("", status = HttpStatusCode.OK)
    }
    get("files/{id}") {
        server.files[call.parameters["id"]!!]?.let { (type, bytes) -> call.respondBytes(bytes, type) } ?: call.respondText("", status = HttpStatusCode.NotFound)
    }
}

fun recordingJson(id: String, v2: Boolean) = buildJsonObject {
    put("data", buildJsonObject { if (v2) put("id", id) else put("recording", buildJsonObject { put("id", id) }) })
}

fun MeetingServer.pluginJson(p: Plugin) = buildJsonObject {
    put("id", p.id); put("name", p.name); put("description", p.description); put("picture", "")
    put("private", p.private); put("staggered", p.staggered); put("baseURL", baseUrlOf(p))
}

/** The claims of the request's bearer token. */
class Claims(map: Map<String, String>) {
    val participantId = map["participantId"] ?: UUID.randomUUID().toString()
    val name = map["name"] ?: "Guest"
    val meetingId = map["meetingId"]
    val preset = map["preset"]
    val isV2 = meetingId != null
}

fun RoutingCall.claims() = Claims(MeetingServer.claims(request.headers["Authorization"].orEmpty().removePrefix("Bearer ")))

fun RoutingCall.room(server: MeetingServer) = server.room(parameters["room"]!!)

/** An answer whose object is under "data". */
fun data(build: JsonObjectBuilder.() -> Unit) = buildJsonObject { put("data", buildJsonObject(build)) }

suspend fun RoutingCall.json(body: JsonObject, status: HttpStatusCode = HttpStatusCode.OK) =
    respondText(body.toString(), ContentType.Application.Json, status)

/** The preset in the v2 answer's shape. */
fun Preset.v2() = buildJsonObject {
    put("name", name)
    put("config", buildJsonObject {
        put("view_type", viewType)
        put("media", buildJsonObject { put("video", buildJsonObject {}); put("screenshare", buildJsonObject {}) })
        put("max_video_streams", buildJsonObject {}); put("max_screenshare_count", 1)
    })
    put("permissions", buildJsonObject {
        put("canEditDisplayName", true); put("hiddenParticipant", false); put("showParticipantList", true)
        put("acceptWaitingRequests", isHost); put("waitingRoomType", if (waitingRoom) "ON_ACCEPT" else "SKIP")
        put("disableParticipantAudio", isHost); put("disableParticipantVideo", isHost)
        put("kickParticipant", isHost); put("pinParticipant", isHost); put("canRecord", isHost); put("canLiveStream", isHost)
        put("media", buildJsonObject {
            put("audio", buildJsonObject { put("canProduce", canProduce(canPublishAudio)) })
            put("video", buildJsonObject { put("canProduce", canProduce(canPublishVideo)) })
            put("screenshare", buildJsonObject { put("canProduce", canProduce(canPublishVideo)) })
        })
        put("plugins", buildJsonObject { put("canStart", canStartPlugins); put("canClose", true) })
        put("polls", buildJsonObject { put("canCreate", canCreatePoll); put("canVote", true); put("canView", true) })
        put("chat", buildJsonObject {
            put("public", chatJson())
            put("private", buildJsonObject { put("canSend", false); put("canReceive", false); put("text", false); put("files", false) })
        })
    })
}

private fun Preset.chatJson() = buildJsonObject { put("canSend", chatSend); put("text", chatText); put("files", chatFiles) }

/** The preset in the v1 answer's shape. */
fun Preset.v1() = buildJsonObject {
    put("presetName", name)
    put("theme", buildJsonObject { put("grid", buildJsonObject { put("multi", buildJsonObject { put("maxVideoCount", pageSize) }) }) })
    put("permissions", buildJsonObject {
        put("viewType", viewType)
        put("canDisableParticipantAudio", isHost); put("canDisableParticipantVideo", isHost); put("kickParticipant", isHost)
        put("acceptWaitingRequests", isHost); put("waitingRoomType", if (waitingRoom) "ON_ACCEPT" else "SKIP")
        put("acceptPresentRequests", isHost); put("requestProduce", requestProduce)
        put("produce", buildJsonObject { put("audio", canPublishAudio); put("video", buildJsonObject { put("allow", canPublishVideo) }) })
        put("chat", buildJsonObject { put("chatPublicProps", chatJson()) })
        put("plugins", buildJsonObject { put("canStart", canStartPlugins) })
        put("polls", buildJsonObject { put("canCreate", canCreatePoll); put("canVote", true); put("canView", true) })
    })
}
