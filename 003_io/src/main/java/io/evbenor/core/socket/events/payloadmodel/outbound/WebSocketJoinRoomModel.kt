package io.evbenor.core.socket.events.payloadmodel.outbound

import io.evbenor.core.socket.events.payloadmodel.BasePayloadModel
import io.evbenor.core.socket.events.payloadmodel.inbound.WebSocketMeetingPeerUser
import io.evbenor.core.controllers.RequestToPresentParticipant
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonNames

/**
 * Join-room payload: every field but isHost defaults to null, so a message missing isHost fails to
 * decode, while the others may be absent.
 */
@Serializable
data class WebSocketJoinRoomModel(
    @JsonNames("waitlisted")
    val waitlisted : Boolean? = null,
    @JsonNames("peers")
    val peers : List<WebSocketMeetingPeerUser>? = null,
    @JsonNames("waitlistedPeers")
    val waitlistedPeers: List<WebSocketMeetingPeerUser>? = null,
    val startedAt: String? = null,
    val requestToJoinPeersList: List<RequestToPresentParticipant>? = null,
    val isHost: Boolean
) : BasePayloadModel()
