/*
 * Decodes a room-node message in three steps. It parses the text to JSON, finds the event type by
 * its "type" string, then decodes "payload" with the serializer chosen for that type. A null or
 * absent payload, or a type with no serializer, gives a null payload. Malformed JSON, a missing
 * type or an unknown type throws. Callers such as PollsSocketHandler cast the payload, so those
 * casts depend on the mapping below.
 */
package io.evbenor.core.socket

import io.evbenor.core.socket.events.InboundMeetingEventType
import io.evbenor.core.socket.events.InboundMeetingEventType.*
import io.evbenor.core.socket.events.payloadmodel.BasePayloadModel
import io.evbenor.core.socket.events.payloadmodel.InboundMeetingEvent
import io.evbenor.core.socket.events.payloadmodel.inbound.*
import io.evbenor.core.socket.events.payloadmodel.outbound.RouterCapabilitiesModel
import io.evbenor.core.socket.events.payloadmodel.outbound.WebRtcCreateTransportModel
import io.evbenor.core.socket.events.payloadmodel.outbound.WebSocketJoinRoomModel
import io.evbenor.core.socket.events.payloadmodel.outbound.WebSocketRoomStateModel
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * Reads {"type": "websocket/...", "payload": {...}}: the type names the event, and the payload is
 * decoded with the model of that type (types without a model give a null payload). An unknown
 * type throws.
 */
class SocketMessageResponseParser : ISocketMessageResponseParser {
    /**
     * ignoreUnknownKeys lets payloads carry fields the models lack. coerceInputValues turns a null
     * or unknown enum value into the property's default where one is declared.
     */
    private val json = Json { ignoreUnknownKeys = true; coerceInputValues = true }

    override fun parseResponse(response: String): InboundMeetingEvent {
        val message = json.parseToJsonElement(response).jsonObject
        // getValue throws NoSuchElementException when "type" is absent, and jsonPrimitive throws
        // when it is an object or array.
        val type = message.getValue("type").jsonPrimitive.content
        // Scans every entry on each call. A type string that matches no entry, such as
        // "websocket/xyz", is rejected with that string in the message.
        val eventType = InboundMeetingEventType.entries.firstOrNull { it.type == type }
            ?: throw IllegalArgumentException("Unknown room node event $type")
        // A JSON null payload is treated like an absent one, so it is never handed to a
        // serializer.
        val payload = message["payload"]?.takeUnless { it is JsonNull }
        val serializer = payloadSerializer(eventType)
        // Decoding happens only when both a payload and a serializer exist. A payload that does
        // not fit the chosen model throws SerializationException.
        return InboundMeetingEvent(eventType, payload?.let { p -> serializer?.let { json.decodeFromJsonElement(it, p) } })
    }

    /**
     * Several event types share one model here. A type missing from this list still parses, only
     * with a null payload.
     */
    private fun payloadSerializer(eventType: InboundMeetingEventType): KSerializer<out BasePayloadModel>? =
        when (eventType) {
            WEB_SOCKET_ROOM_STATE -> WebSocketRoomStateModel.serializer()
            WEB_SOCKET_ROUTER_CAPABILITY -> RouterCapabilitiesModel.serializer()
            WEB_SOCKET_CREATE_TRANSPORT -> WebRtcCreateTransportModel.serializer()
            WEB_SOCKET_JOIN_ROOM -> WebSocketJoinRoomModel.serializer()
            WEB_SOCKET_PEER_JOINED -> WebSocketMeetingPeerUser.serializer()
            WEB_SOCKET_PEER_LEFT -> WebSocketPeerLeftModel.serializer()
            WEB_SOCKET_ACTIVE_SPEAKER -> WebSocketActiveSpeakerModel.serializer()
            WEB_SOCKET_PEER_PINNED -> WebSocketPeerPinnedModel.serializer()
            WEB_SOCKET_WAITLIST_PEER_ADDED -> WebSocketWaitlistPeerAdded.serializer()
            WEB_SOCKET_WAITLIST_PEER_ACCEPTED -> WebSocketWaitlistPeerAccepted.serializer()
            WEB_SOCKET_WAITLIST_PEER_REJECTED -> WebSocketWaitlistPeerRejected.serializer()
            WEB_SOCKET_WAITLIST_PEER_CLOSED -> WebSocketWaitlistPeerClosed.serializer()
            WEB_SOCKET_SELECTED_PEERS -> WebSocketSelectedPeersModel.serializer()
            WEB_SOCKET_NEW_CONSUMER -> WebSocketConsumerModel.serializer()
            WEB_SOCKET_RESUME_CONSUMER -> WebSocketConsumerResumedModel.serializer()
            // Pausing and closing a consumer decode the same shape.
            WEB_SOCKET_CLOSE_CONSUMER, WEB_SOCKET_PAUSE_CONSUMER -> WebSocketConsumerClosedModel.serializer()
            WEB_SOCKET_CONNECT_TRANSPORT -> WebSocketConnectTransportModel.serializer()
            WEB_SOCKET_PRODUCER_CONNECT -> WebSocketProducerConnectModel.serializer()
            WEB_SOCKET_PRODUCER_CLOSED -> WebSocketProducerClosedModel.serializer()
            // Muted and unmuted pushes share one model.
            WEB_SOCKET_PEER_MUTED, WEB_SOCKET_PEER_UNMUTED -> WebSocketPeerMuteModel.serializer()
            WEB_SOCKET_ON_CHAT_MESSAGES -> WebSocketChatMessagesModel.serializer()
            // The single-message push decodes straight into WebSocketChatMessage, while
            // WEB_SOCKET_ON_CHAT_MESSAGES holds a list of them.
            WEB_SOCKET_ON_CHAT_MESSAGE -> WebSocketChatMessage.serializer()
            // PollsSocketHandler casts this push to WebSocketPollModel, and loadPolls casts its
            // ack to WebSocketPollsModel, so these two entries must keep these models.
            WEB_SOCKET_ON_POLL -> WebSocketPollModel.serializer()
            WEB_SOCKET_ON_POLLS -> WebSocketPollsModel.serializer()
            WEB_SOCKET_GET_PAGE -> WebSocketGetPageModel.serializer()
            WEB_SOCKET_KICKED -> WebSocketKickMessage.serializer()
            WEB_SOCKET_PEER_ADDED_TO_STAGE, WEB_SOCKET_PEER_REJECTED_TO_JOIN_STAGE,
            WEB_SOCKET_PEER_REMOVED_FROM_STAGE, WEB_SOCKET_REQUEST_TO_JOIN_STAGE_PEER_WITHDRAWN -> WebSocketWebinarStagePeer.serializer()
            WEB_SOCKET_REQUEST_TO_JOIN_STAGE_PEER_ADDED -> WebSocketWebinarRequestToJoinPeerAdded.serializer()
            WEB_SOCKET_REQUEST_TO_JOIN_STAGE_ACCEPTED -> WebSocketWebinarPresentRequestAccepted.serializer()
            WEB_SOCKET_PLUGIN_ENABLED -> WebSocketPluginEnabled.serializer()
            WEB_SOCKET_PLUGIN_DISABLED -> WebSocketPluginDisabled.serializer()
            // Plugin event and plugin data pushes share WebSocketPluginEvent.
            WEB_SOCKET_PLUGIN_EVENT, WEB_SOCKET_PLUGIN_DATA -> WebSocketPluginEvent.serializer()
            // Room and peer messages share one model.
            WEB_SOCKET_ROOM_MESSAGE, WEB_SOCKET_PEER_MESSAGE -> WebSocketRoomMessage.serializer()
            else -> null
        }
}
