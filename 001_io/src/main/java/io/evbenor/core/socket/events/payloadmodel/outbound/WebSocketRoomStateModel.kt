/*
 * Room state as sent over the socket: a display title, the peers in the same peer model that other
 * events use, and the plugins with who enabled each. Every level is nullable, so an empty message
 * decodes to nulls throughout.
 */
package io.evbenor.core.socket.events.payloadmodel.outbound

import io.evbenor.core.socket.events.payloadmodel.BasePayloadModel
import io.evbenor.core.socket.events.payloadmodel.inbound.WebSocketMeetingPeerUser
import kotlinx.serialization.Serializable

@Serializable
data class WebSocketRoomStateModel(
    val roomState: WebSocketRoomState? = null
) : BasePayloadModel()

@Serializable
data class WebSocketRoomState(
    val displayTitle: String? = null,
    val peers: List<WebSocketMeetingPeerUser>? = null,
    val plugins: List<WebSocketRoomStatePlugin>? = null
)

@Serializable
data class WebSocketRoomStatePlugin(
    val id: String? = null,
    val enabledBy: String? = null
)
