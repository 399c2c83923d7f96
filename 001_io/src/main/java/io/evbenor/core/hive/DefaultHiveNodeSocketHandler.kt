/*
 * Implements the room-level socket contract on top of a socket service: it registers listeners for
 * broadcast events, joins a room in two request/response steps, and sends broadcast messages to
 * the whole room or to chosen peers. Requests and replies are encoded and decoded through the
 * generated ADAPTER objects of the message types. The join path takes the peer id from the meta
 * controller, uses the API client's IP details to attach an optional location, and then sends
 * JOIN_ROOM. completeJoinRoom then sends SELF_JOIN_COMPLETE and decodes the reply. Failures inside
 * the socket calls are logged rather than thrown, and completeJoinRoom reports them by returning
 * null.
 */
package io.evbenor.core.hive

import io.evbenor.core.controllers.IMetaController
import io.evbenor.core.network.IApiClient
import io.evbenor.core.observability.DyteLogger
import io.evbenor.core.socket.socketservice.ISockratesSocketService
import io.evbenor.core.socket.socketservice.SocketServiceEventListener
import io.evbenor.core.socket.socketservice.SocketServiceUtils.MediaEvent
import io.evbenor.core.socket.socketservice.SocketServiceUtils.RoomEvent
import io.evbenor.core.utils.JsonUtils
import kotlinx.datetime.Clock
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import media.edge.GeoLocation
import media.edge.PeerJoinCompleteRequest
import media.edge.PeerJoinCompleteResponse
import media.edge.PeerJoinRequest
import socket.room.BroadcastMessage

/**
 * Keeps no state beyond the four injected collaborators; json is used only to turn broadcast
 * payloads into bytes.
 */
class DefaultHiveNodeSocketHandler(
    private val socketService: ISockratesSocketService,
    private val json: Json,
    private val metaController: IMetaController,
    private val apiClient: IApiClient
) : HiveNodeSocketHandler {
    /**
     * Binds each listener to exactly one event id: nine of them are MediaEvent ids, and only
     * onBroadcastMessage is bound to a RoomEvent id.
     */
    override fun subscribeToBroadcasts(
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
    ) {
        socketService.subscribe(MediaEvent.PEER_JOINED_BROADCAST.id, onPeerJoinedBroadcast)
        socketService.subscribe(MediaEvent.PEER_PRODUCER_CREATE_BROADCAST.id, onPeerProducerCreateBroadcast)
        socketService.subscribe(MediaEvent.PEER_PRODUCER_TOGGLE_BROADCAST.id, onPeerProducerToggleBroadcast)
        socketService.subscribe(MediaEvent.SELECTED_PEER.id, onSelectedPeer)
        socketService.subscribe(MediaEvent.SELECTED_PEER_DIFF.id, onSelectedPeerDiff)
        socketService.subscribe(MediaEvent.PEER_LEAVE_BROADCAST.id, onPeerLeaveBroadcast)
        socketService.subscribe(MediaEvent.PEER_PRODUCER_CLOSE_BROADCAST.id, onPeerProducerCloseBroadcast)
        socketService.subscribe(MediaEvent.GLOBAL_PEER_PIN_BROADCAST.id, onGlobalPeerPinBroadcast)
        socketService.subscribe(RoomEvent.BROADCAST_MESSAGE.id, onBroadcastMessage)
        socketService.subscribe(MediaEvent.MEDIA_ROOM_TERMINATION_BROADCAST.id, onMediaRoomTerminationBroadcast)
    }

    /**
     * Sends JOIN_ROOM and ignores the reply body; only whether the call throws matters here.
     */
    override suspend fun joinRoom(roomUuid: String, displayName: String, preJoined: Boolean) {
        val peerId = metaController.peerId

        // The result may be null, which leaves the location unset; this lookup sits outside the
        // try, so an exception from it reaches the caller.
        val ipDetails = apiClient.getIpDetails(peerId)

        // location is a "latitude,longitude" pair
        val splitLocation = ipDetails?.location?.split(",")

        // A location is set only when the split gives exactly two parts. For example, "12.5,77.6"
        // gives GeoLocation(12.5f, 77.6f), while "12.5" or missing details give null. A part that
        // is not a number throws from toFloat outside the try.
        val coordinates = if (splitLocation != null && splitLocation.size == 2) {
            GeoLocation(
                latitude = (splitLocation[0]).toFloat(),
                longitude = (splitLocation[1]).toFloat()
            )
        } else null

        val req = PeerJoinRequest(
            displayName = displayName,
            preJoined = preJoined,
            roomUuid = roomUuid,
            location = coordinates
        )
        try {
            socketService.requestResponse(
                MediaEvent.JOIN_ROOM.id,
                PeerJoinRequest.ADAPTER.encode(req)
            )
            DyteLogger.debug("HiveSocketHandler: joined to socket room")
        } catch (e: Exception) {
            DyteLogger.error("HiveSocketHandler: Error on join room: ${e.message}")
        }
    }

    /**
     * A null reply hits the !! and throws a NullPointerException, which the catch logs like an
     * encode or decode failure, so every failure path ends in the null return.
     */
    override suspend fun completeJoinRoom(): PeerJoinCompleteResponse? {
        try {
            val req = PeerJoinCompleteRequest()
            return PeerJoinCompleteResponse.ADAPTER.decode(
                socketService.requestResponse(
                    MediaEvent.SELF_JOIN_COMPLETE.id,
                    PeerJoinCompleteRequest.ADAPTER.encode(req)
                )!!
            )
        } catch (e: Exception) {
            DyteLogger.error("HiveSocketHandler: Error on complete join room: ${e.message}")
        }
        return null
    }

    /**
     * The payload JSON is encoded to bytes with the injected json, and the send time is stamped as
     * epoch milliseconds. send expects no reply, so a delivery problem the socket service does not
     * throw goes unnoticed here.
     */
    override suspend fun broadcastMessage(type: String, payload: JsonObject) {
        try {
            val message = BroadcastMessage(
                type = type,
                payload = with(JsonUtils) { json.encodeToByteString(payload) },
                timestamp = Clock.System.now().toEpochMilliseconds()
            )
            socketService.send(
                RoomEvent.BROADCAST_MESSAGE.id,
                BroadcastMessage.ADAPTER.encode(message)
            )
        } catch (e: Exception) {
            DyteLogger.error("HiveSocketHandler: Error on broadcast message: ${e.message}")
        }
    }

    /**
     * Builds the same message as broadcastMessage with the peer ids added as receiver, and sends
     * it on BROADCAST_TO_PEERS instead of BROADCAST_MESSAGE.
     */
    override suspend fun broadcastMessageToPeers(type: String, peerIds: List<String>, payload: JsonObject) {
        try {
            val message = BroadcastMessage(
                type = type,
                payload = with(JsonUtils) { json.encodeToByteString(payload) },
                timestamp = Clock.System.now().toEpochMilliseconds(),
                receiver = peerIds
            )
            socketService.send(
                RoomEvent.BROADCAST_TO_PEERS.id,
                BroadcastMessage.ADAPTER.encode(message)
            )
        } catch (e: Exception) {
            DyteLogger.error("HiveSocketHandler: Error on broadcast message to peers: ${e.message}")
        }
    }
}
