// Part of the stand-in meeting backend: the room's livestream (REST start/stop/URL, pushed to the
// socket-service peers), its viewer count (the room's socket-service peers) and the stage requests
// viewers make and hosts grant or deny.
package standin

import io.evbenor.core.socket.socketservice.SocketServiceUtils.RoomEvent
import io.ktor.http.HttpStatusCode
import io.ktor.server.routing.Route
import io.ktor.server.routing.delete
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import io.ktor.server.routing.route
import io.ktor.server.routing.RoutingCall
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import socket.livestreaming.DenyStageAccessRequest
import socket.livestreaming.GetPeerInfoRequest
import socket.livestreaming.GetStagePeersResponse
import socket.livestreaming.GetStageRequestsResponse
import socket.livestreaming.GrantStageAccessRequest
import socket.livestreaming.LiveStreamingEvent
import socket.livestreaming.Peer
import socket.livestreaming.PeerInfoResponse
import socket.livestreaming.RoomPeerCountResponse
import socket.livestreaming.StageRequest
import socket.room.RoomPeersInfoResponse

/** GET answers the playback URL (404 when not live); a host's POST starts the livestream, DELETE stops it. */
fun Route.liveStream(server: MeetingServer) = route("livestream") {
    suspend fun RoutingCall.url(url: String) = json(data { put("url", url) })
    get {
        call.room(server).liveStreamUrl?.let { call.url(it) } ?: call.json(buildJsonObject {}, HttpStatusCode.NotFound)
    }
    post {
        if (!server.preset(call.claims()).isHost) return@post call.json(buildJsonObject {}, HttpStatusCode.Forbidden)
        val room = call.room(server)
        val url = synchronized(room) {
            room.liveStreamUrl ?: "http://127.0.0.1:${server.port}/v2/rooms/${room.name}/livestream/index.m3u8".also {
                room.liveStreamUrl = it
                room.pushSocket(RoomEvent.STARTED.id, LiveStreamingEvent(room.name, it).encode())
            }
        }
        call.url(url)
    }
    delete {
        if (!server.preset(call.claims()).isHost) return@delete call.json(buildJsonObject {}, HttpStatusCode.Forbidden)
        val room = call.room(server)
        val url = synchronized(room) {
            room.liveStreamUrl?.also {
                room.liveStreamUrl = null
                room.pushSocket(RoomEvent.STOPPED.id, LiveStreamingEvent(room.name, it).encode())
            }
        } ?: return@delete call.json(buildJsonObject {}, HttpStatusCode.NotFound)
        call.json(data { put("message", "stopped $url") })
    }
}

/** Stage lists are answered to the asker by its request id; changes go to the room (stage peers) and its hosts (requests). */
val liveStreamHandlers: Map<Int, SocketServiceHandler> = mapOf(
    RoomEvent.GET_STAGE_PEERS.id to { peer, _ -> peer.room.stagePeersMessage() },
    RoomEvent.GET_STAGE_REQUESTS.id to { peer, _ -> peer.room.stageRequestsMessage() },
    RoomEvent.REQUEST_STAGE_ACCESS.id to { peer, _ ->
        val room = peer.room
        synchronized(room) {
            if (room.liveStageRequests.none { it.peer_id == peer.peerId } && peer.userId !in room.stagePeers) {
                val request = StageRequest(peer.name, peer.userId, peer.peerId)
                room.liveStageRequests += request
                room.socketHosts().forEach { it.push(RoomEvent.REQUEST_STAGE_ACCESS.id, request.encode()) }
                room.pushStageRequests()
            }
        }
        null
    },
    RoomEvent.CANCEL_STAGE_REQUEST.id to { peer, _ ->
        synchronized(peer.room) { if (peer.room.liveStageRequests.removeIf { it.peer_id == peer.peerId }) peer.room.pushStageRequests() }
        null
    },
    RoomEvent.GRANT_STAGE_REQUEST.id to { peer, payload ->
        val room = peer.room
        if (peer.preset.isHost) synchronized(room) {
            val granted = room.takeRequests(GrantStageAccessRequest.ADAPTER.decode(payload).user_ids)
            room.stagePeers += granted.map { it.user_id }
            granted.forEach { r -> room.peer(r.peer_id)?.push(RoomEvent.GRANT_STAGE_REQUEST.id, GrantStageAccessRequest(listOf(r.user_id)).encode()) }
            room.pushSocket(RoomEvent.GET_STAGE_PEERS.id, room.stagePeersMessage())
            room.pushStageRequests()
        }
        null
    },
    RoomEvent.DENY_STAGE_REQUEST.id to { peer, payload ->
        val room = peer.room
        if (peer.preset.isHost) synchronized(room) {
            val denied = room.takeRequests(DenyStageAccessRequest.ADAPTER.decode(payload).user_ids)
            denied.forEach { r -> room.peer(r.peer_id)?.push(RoomEvent.DENY_STAGE_REQUEST.id, DenyStageAccessRequest(listOf(r.user_id)).encode()) }
            room.pushStageRequests()
        }
        null
    },
    RoomEvent.GET_PEER_INFO.id to { peer, payload ->
        val asked = peer.room.peer(GetPeerInfoRequest.ADAPTER.decode(payload).peer_id)
        PeerInfoResponse(asked?.let { Peer(it.peerId, it.userId, it.name) }).encode()
    },
    RoomEvent.GET_ROOM_PEERS_INFO.id to { peer, _ ->
        RoomPeersInfoResponse(peer.room.socketPeers.distinctBy { it.peerId }.map { socket.room.Peer(it.peerId, it.userId, it.name) }).encode()
    },
)

/** A socket-service peer came or went: the room hears the new count; requests of peers gone are dropped. */
fun Room.socketPeersChanged() = synchronized(this) {
    pushSocket(RoomEvent.ROOM_PEER_COUNT.id, RoomPeerCountResponse(socketPeers.distinctBy { it.peerId }.size.toLong()).encode())
    if (liveStageRequests.removeIf { r -> peer(r.peer_id) == null }) pushStageRequests()
}

private fun Room.peer(peerId: String) = socketPeers.firstOrNull { it.peerId == peerId }
private fun Room.socketHosts() = socketPeers.filter { it.preset.isHost }
private fun Room.stagePeersMessage() = GetStagePeersResponse(stagePeers.toList()).encode()
private fun Room.stageRequestsMessage() = GetStageRequestsResponse(liveStageRequests.toList()).encode()
private fun Room.pushStageRequests() = stageRequestsMessage().let { m -> socketHosts().forEach { it.push(RoomEvent.GET_STAGE_REQUESTS.id, m) } }

/** Removes and returns the pending requests of [userIds]. */
private fun Room.takeRequests(userIds: List<String>) = liveStageRequests.filter { it.user_id in userIds }.also { liveStageRequests.removeAll(it.toSet()) }
