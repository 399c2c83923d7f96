/*
 * Sends and receives spotlight messages over the room-node socket. init registers one shared
 * listener for room and peer messages, plus peer joins only when self can spotlight. Each event is
 * relaunched on the controller scope and routed by its type. Incoming messages whose
 * roomMessageType is "spotlight" go to handleSpotlightAssertion, and outgoing spotlights are built
 * as JSON and sent either as a room message to everyone or as a peer message to one peer. When a
 * peer joins while self's tab is spotlit, self resends it to that peer so they see it too.
 */
package io.evbenor.core.spotlight

import io.evbenor.core.controllers.IControllerContainer
import io.evbenor.core.models.ActiveTabType
import io.evbenor.core.socket.SocketMessageEventListener
import io.evbenor.core.socket.events.InboundMeetingEventType
import io.evbenor.core.socket.events.OutboundMeetingEventType
import io.evbenor.core.socket.events.payloadmodel.InboundMeetingEvent
import io.evbenor.core.socket.events.payloadmodel.inbound.WebSocketMeetingPeerUser
import io.evbenor.core.socket.events.payloadmodel.inbound.WebSocketRoomMessage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

internal class RoomNodeSpotlightController(
    controllerContainer: IControllerContainer,
    scope: CoroutineScope,
) : SpotlightController(controllerContainer, scope) {

    override fun init() {
        super.init()
        // The flag is read once here, so a later change to selfCanSpotLight neither adds nor
        // removes the peer-joined listener.
        setUpActiveTabSocketListeners(selfCanSpotLight)
    }

    private fun setUpActiveTabSocketListeners(selfCanSpotLight: Boolean) {
        controllerContainer.roomNodeSocketService.addMessageEventListener(
            InboundMeetingEventType.WEB_SOCKET_ROOM_MESSAGE,
            socketEventListener
        )

        controllerContainer.roomNodeSocketService.addMessageEventListener(
            InboundMeetingEventType.WEB_SOCKET_PEER_MESSAGE,
            socketEventListener
        )

        // Join events are used only to resend self's spotlight to newcomers, so only a participant
        // who can spotlight listens for them.
        if (selfCanSpotLight) {
            controllerContainer.roomNodeSocketService.addMessageEventListener(
                InboundMeetingEventType.WEB_SOCKET_PEER_JOINED,
                socketEventListener
            )
        }
    }

    /**
     * Spotlight a currently active tab for all participants
     *
     * @param id The unique identifier of the tab
     * @param tabType The type of tab
     */
    override suspend fun spotlightActiveTabInternal(id: String, tabType: ActiveTabType) {
        val spotlightToRoomPayload = buildJsonObject {
            // The receiving side keeps only messages whose roomMessageType is exactly "spotlight",
            // so this value must match that check.
            put("roomMessageType", "spotlight")
            put("userId", selfParticipant.userId)
            put("currentTab", getCurrentTabJsonObject(id, tabType))
        }
        controllerContainer.roomNodeSocketService.sendMessage(
            OutboundMeetingEventType.ROOM_MESSAGE,
            spotlightToRoomPayload
        )
    }

    /**
     * Spotlight a currently active tab for a specific peer
     *
     * @param peerId The unique identifier of the peer
     * @param tabId The unique identifier of the tab
     * @param tabType The type of tab
     */
    override suspend fun spotlightActiveTabToPeerInternal(
        peerId: String,
        tabId: String,
        tabType: ActiveTabType
    ) {
        val spotlightToRoomPayload = buildJsonObject {
            put("roomMessageType", "spotlight")
            put("userId", selfParticipant.userId)
            put("currentTab", getCurrentTabJsonObject(tabId, tabType))
            // Apart from peerId, this payload has the same shape as the room-wide one, so
            // receivers handle both the same way.
            put("peerId", peerId)
        }
        controllerContainer.roomNodeSocketService.sendMessage(
            OutboundMeetingEventType.PEER_MESSAGE,
            spotlightToRoomPayload
        )
    }

    private val socketEventListener = object : SocketMessageEventListener {
        override suspend fun onMessageEvent(event: InboundMeetingEvent) {
            // Launching returns at once, so the socket listener is not held while handling runs;
            // events may therefore be handled concurrently and not strictly in arrival order.
            scope.launch {
                handleSocketEvent(event)
            }
        }
    }

    private suspend fun handleSocketEvent(event: InboundMeetingEvent) {
        when (event.eventType) {
            InboundMeetingEventType.WEB_SOCKET_ROOM_MESSAGE,
            InboundMeetingEventType.WEB_SOCKET_PEER_MESSAGE -> {
                // Room and peer messages share one payload type and one handler, so a spotlight
                // sent to a single peer is applied exactly like a room-wide one.
                handleSpotlightBroadcastMessage(event.payload as WebSocketRoomMessage)
            }

            InboundMeetingEventType.WEB_SOCKET_PEER_JOINED -> {
                handlePeerJoinedEvent(event.payload as WebSocketMeetingPeerUser)
            }

            else -> {
                // Ignore other events
            }
        }
    }

    private fun handleSpotlightBroadcastMessage(webSocketRoomMessage: WebSocketRoomMessage) {
        // A payload that is not an object, lacks roomMessageType, or has a non-primitive value
        // there is dropped silently; handleSpotlightAssertion runs outside the try, so its own
        // exceptions are not swallowed.
        val spotlightAssertionJsonObject = try {
            val roomMessagePayload = webSocketRoomMessage.payload.jsonObject
            val roomMessageType = roomMessagePayload["roomMessageType"]?.jsonPrimitive?.content
                ?: return
            if (roomMessageType != "spotlight") {
                return
            }
            roomMessagePayload
        } catch (e: Exception) {
            return
        }
        handleSpotlightAssertion(spotlightAssertionJsonObject)
    }

    private suspend fun handlePeerJoinedEvent(webSocketMeetingPeerUser: WebSocketMeetingPeerUser) {
        // Joins seen before self has joined the room are ignored.
        if (!controllerContainer.selfController.self.roomJoined) {
            return
        }

        val currentTab = spotlitActiveTab.value ?: return

        // For example, if self is user A and A's tab is spotlit, then when peer B joins, the tab
        // is sent to B; if the join is self's own, or the spotlit tab belongs to another user,
        // nothing is sent.
        val shouldBroadCastSpotlitActiveTab =
            webSocketMeetingPeerUser.id != selfParticipant.id && currentTab.userId == selfParticipant.userId

        if (shouldBroadCastSpotlitActiveTab) {
            // If the joined peer has no id, the method returns without sending.
            spotlightActiveTabToPeer(
                webSocketMeetingPeerUser.id ?: return,
                currentTab.id,
                currentTab.type
            )
        }
    }
}
