/*
 * Contract for room-level socket work: subscribing one callback per broadcast event, joining a
 * room in two steps, and broadcasting JSON payloads to the room or to listed peers.
 */
package io.evbenor.core.hive

import io.evbenor.core.socket.socketservice.SocketServiceEventListener
import kotlinx.serialization.json.JsonObject
import media.edge.PeerJoinCompleteResponse

interface HiveNodeSocketHandler {
    fun subscribeToBroadcasts(
        onPeerJoinedBroadcast: SocketServiceEventListener,
        onPeerProducerCreateBroadcast: SocketServiceEventListener,
        onPeerProducerToggleBroadcast: SocketServiceEventListener,
        onSelectedPeer: SocketServiceEventListener,
        onSelectedPeerDiff: SocketServiceEventListener,
        onPeerLeaveBroadcast: SocketServiceEventListener,
        onPeerProducerCloseBroadcast: SocketServiceEventListener,
        onGlobalPeerPinBroadcast: SocketServiceEventListener,
        onBroadcastMessage: SocketServiceEventListener,
        onMediaRoomTerminationBroadcast: SocketServiceEventListener
    )
    /**
     * roomUuid and preJoined have defaults, so a caller may pass only displayName.
     */
    suspend fun joinRoom(roomUuid: String = "", displayName: String, preJoined: Boolean = false)
    /**
     * Meant to follow joinRoom; in the default implementation, a null result means the completion
     * request failed.
     */
    suspend fun completeJoinRoom(): PeerJoinCompleteResponse?
    suspend fun broadcastMessage(type: String, payload: JsonObject)
    suspend fun broadcastMessageToPeers(type: String, peerIds: List<String>, payload: JsonObject)
}
