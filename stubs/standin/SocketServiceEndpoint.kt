// Part of the stand-in meeting backend: the socket-service WebSocket at <baseUrl>/ws. Every
// frame is one binary message.v1.SocketMessage; a request is answered with its own id, pushes go
// to the peers of the room by event id.
package standin

import io.ktor.server.routing.Route
import io.ktor.server.websocket.webSocket
import io.ktor.websocket.Frame
import io.ktor.websocket.readBytes
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import message.v1.SocketMessage
import okio.ByteString.Companion.toByteString

/** One peer's socket-service connection. */
class SocketServicePeer(val room: Room, val peerId: String, val userId: String, val name: String, val preset: Preset) {
    internal val out = Channel<SocketMessage>(Channel.UNLIMITED)

    fun push(event: Int, payload: ByteArray) {
        out.trySend(SocketMessage(event = event, payload = payload.toByteString()))
    }
}

/** Answers a request's payload; null sends no answer. */
typealias SocketServiceHandler = (peer: SocketServicePeer, payload: ByteArray) -> ByteArray?

fun Route.socketService(server: MeetingServer) = webSocket("ws") {
    val query = call.request.queryParameters
    val room = server.room(query["roomID"].orEmpty())
    val claims = Claims(MeetingServer.claims(query["authToken"].orEmpty()))
    val peer = SocketServicePeer(room, query["peerID"].orEmpty(), claims.participantId, claims.name, server.preset(claims))
    room.socketPeers += peer
    room.socketPeersChanged()
    val writer = launch { for (m in peer.out) send(Frame.Binary(true, SocketMessage.ADAPTER.encode(m))) }
    try {
        for (frame in incoming) {
            if (frame !is Frame.Binary) continue
            val request = SocketMessage.ADAPTER.decode(frame.readBytes())
            val answer = server.socketHandlers[request.event]?.invoke(peer, request.payload?.toByteArray() ?: ByteArray(0))
            if (answer != null) {
                peer.out.trySend(SocketMessage(event = request.event, id = request.id, payload = answer.toByteString()))
            }
        }
    } finally {
        room.socketPeers -= peer
        room.socketPeersChanged()
        writer.cancel()
    }
}
