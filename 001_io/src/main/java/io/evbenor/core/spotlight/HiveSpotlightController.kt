/*
 * Spotlights an active tab across a Hive room by sending and receiving "spotlight" broadcast
 * messages over the sockrates socket service. init subscribes one shared listener to the room
 * broadcast events, and to peer-joined broadcasts only when selfCanSpotLight is true. Each event
 * is relaunched on the controller scope and routed by handleSocketEvent. Incoming broadcasts of
 * type "spotlight" are parsed as JSON and passed to handleSpotlightAssertion. When a peer joins
 * and self owns the spotlit tab, that tab is resent to the new peer only; outgoing payloads carry
 * userId and currentTab.
 */
package io.evbenor.core.spotlight

import io.evbenor.core.controllers.HiveController
import io.evbenor.core.controllers.IControllerContainer
import io.evbenor.core.models.ActiveTabType
import io.evbenor.core.socket.socketservice.SocketServiceEventListener
import io.evbenor.core.socket.socketservice.SocketServiceUtils
import io.evbenor.core.utils.JsonUtils
import io.evbenor.media.utils.sdp.json
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put
import media.edge.PeerJoinBroadcastResponse
import socket.room.BroadcastMessage

internal class HiveSpotlightController(
    controllerContainer: IControllerContainer,
    scope: CoroutineScope,
) : SpotlightController(controllerContainer, scope) {
    /**
     * One listener is shared by every subscription; it launches on scope so the suspending handler
     * can run, and drops events that arrive without a payload.
     */
    private val socketEventListener =
        object : SocketServiceEventListener {
            override fun onEvent(
                event: Int,
                eventId: String?,
                payload: ByteArray?,
            ) {
                scope.launch {
                    if (payload == null) {
                        // these events are expected to carry a payload
                        return@launch
                    }

                    handleSocketEvent(event, payload)
                }
            }
        }

    override fun init() {
        super.init()

        // selfCanSpotLight is read once here, so a later change does not add or remove the
        // peer-joined subscription.
        setUpActiveTabSocketListeners(selfCanSpotLight)
    }

    private fun setUpActiveTabSocketListeners(selfCanSpotLight: Boolean) {
        controllerContainer.sockratesSocketService
            .subscribe(SocketServiceUtils.RoomEvent.BROADCAST_MESSAGE.id, socketEventListener)
        controllerContainer.sockratesSocketService
            .subscribe(SocketServiceUtils.RoomEvent.BROADCAST_TO_PEERS.id, socketEventListener)

        // Without this subscription, peer-joined events never reach the listener and no tab is
        // resent to joiners.
        if (selfCanSpotLight) {
            controllerContainer.sockratesSocketService.subscribe(
                SocketServiceUtils.MediaEvent.PEER_JOINED_BROADCAST.id,
                socketEventListener,
            )
        }
    }

    /**
     * Sends to the whole room; the cast throws ClassCastException if roomNodeController is not a
     * HiveController.
     */
    override suspend fun spotlightActiveTabInternal(
        id: String,
        tabType: ActiveTabType,
    ) {
        val payload =
            buildJsonObject {
                put("userId", selfParticipant.userId)
                put(
                    "currentTab",
                    getCurrentTabJsonObject(id, tabType),
                )
            }

        (controllerContainer.roomNodeController as HiveController).broadcastMessage(
            "spotlight",
            payload,
        )
    }

    internal suspend fun handleSocketEvent(
        event: Int,
        payload: ByteArray,
    ) {
        // Event ids not listed here fall through and are ignored.
        when (event) {
            SocketServiceUtils.RoomEvent.BROADCAST_MESSAGE.id,
            SocketServiceUtils.RoomEvent.BROADCAST_TO_PEERS.id,
            -> {
                handleSpotlightBroadcastMessage(payload)
            }

            SocketServiceUtils.MediaEvent.PEER_JOINED_BROADCAST.id -> {
                handlePeerJoinedBroadcast(payload)
            }
        }
    }

    private fun handleSpotlightBroadcastMessage(payload: ByteArray) {
        val broadcastMessage =
            try {
                // A payload that fails protobuf decoding is dropped without logging.
                BroadcastMessage.ADAPTER.decode(payload)
            } catch (e: Exception) {
                return
            }

        // Broadcasts of any other type are ignored by this controller.
        if (broadcastMessage.type != "spotlight") {
            return
        }

        val jsonObject =
            try {
                // The inner payload holds JSON bytes; a valid JSON value that is not an object
                // also throws at .jsonObject and is logged below.
                with(JsonUtils) { json.decodeFromByteString(broadcastMessage.payload) }.jsonObject
            } catch (e: Exception) {
                logger.warn(
                    "SpotlightController::invalid spotlight assertion received::${e.message}",
                    mapOf("room_message" to broadcastMessage.toString()),
                )
                return
            }

        handleSpotlightAssertion(jsonObject)
    }

    private suspend fun handlePeerJoinedBroadcast(payload: ByteArray) {
        // Joins seen before self has joined the room are ignored.
        if (!controllerContainer.selfController.self.roomJoined) return

        val participant =
            try {
                val peerJoinBroadcastResponse =
                    PeerJoinBroadcastResponse.ADAPTER.decode(payload)

                // This return exits the whole function, not just the try, when the response has no
                // participant.
                peerJoinBroadcastResponse.participant ?: return
            } catch (e: Exception) {
                return
            }

        // Nothing to resend when no tab is currently spotlit.
        val spotlitActiveTab = this.spotlitActiveTab.value ?: return
        // Example: peer p2 joins while self p1 owns the spotlit tab (its userId equals self's
        // userId), so the tab is sent to p2; if the joiner is self or the tab belongs to another
        // user, nothing is sent.
        val shouldBroadcastSpotlitActiveTab =
            participant.peer_id != selfParticipant.id && spotlitActiveTab.userId == selfParticipant.userId
        if (shouldBroadcastSpotlitActiveTab) {
            spotlightActiveTabToPeer(
                participant.peer_id,
                spotlitActiveTab.id,
                spotlitActiveTab.type,
            )
        }
    }

    /**
     * Same payload as spotlightActiveTabInternal, but delivered only to the single peer in the
     * list through broadcastMessageToPeers.
     */
    override suspend fun spotlightActiveTabToPeerInternal(
        peerId: String,
        tabId: String,
        tabType: ActiveTabType,
    ) {
        val payload =
            buildJsonObject {
                put("userId", selfParticipant.userId)
                put("currentTab", getCurrentTabJsonObject(tabId, tabType))
            }

        (controllerContainer.roomNodeController as HiveController).broadcastMessageToPeers(
            "spotlight",
            listOf(peerId),
            payload,
        )
    }
}
