/*
 * Inbound payload for a peer added to the request-to-join list: optional id, name and request
 * type, each null when missing.
 */
package io.evbenor.core.socket.events.payloadmodel.inbound

import io.evbenor.core.socket.events.payloadmodel.BasePayloadModel
import kotlinx.serialization.Serializable

@Serializable
data class WebSocketWebinarRequestToJoinPeerAdded(
    val id: String? = null,
    val name: String? = null,
    val requestToJoinType: WebSocketRequestToJoinType? = null
) : BasePayloadModel()
