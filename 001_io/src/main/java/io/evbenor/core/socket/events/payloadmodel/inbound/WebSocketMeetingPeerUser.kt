/*
 * Inbound socket description of one meeting peer, also used for the peers inside the room state.
 * The scalar fields are nullable, but participantMetadata and flags are never null: a missing
 * object decodes to its default, so flags.recorder reads false unless the message sets it.
 */
package io.evbenor.core.socket.events.payloadmodel.inbound

import io.evbenor.core.socket.events.payloadmodel.BasePayloadModel
import kotlinx.serialization.Serializable

@Serializable
data class WebSocketMeetingPeerUser(
    val id: String? = null,
    val userId: String? = null,
    val displayName: String? = null,
    val name: String? = null,
    val picture: String? = null,
    val isHost: Boolean? = null,
    val clientSpecificId: String? = null,
    val audioMuted: Boolean? = null,
    val participantMetadata: WebSocketParticipantMetadata = WebSocketParticipantMetadata(),
    val flags: WebSocketPeerFlags = WebSocketPeerFlags()
) : BasePayloadModel()

@Serializable
data class WebSocketParticipantMetadata(
    val presetName: String? = null
)

@Serializable
data class WebSocketPeerFlags(
    val recorder: Boolean = false,
    val hiddenParticipant: Boolean? = null
)
