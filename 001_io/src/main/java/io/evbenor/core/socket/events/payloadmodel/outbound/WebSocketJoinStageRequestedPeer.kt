/*
 * Socket payload naming a peer that asked to join the stage, by an optional id.
 */
package io.evbenor.core.socket.events.payloadmodel.outbound

import io.evbenor.core.socket.events.payloadmodel.BasePayloadModel
import kotlinx.serialization.Serializable

@Serializable
data class WebSocketJoinStageRequestedPeer(
    val id: String? = null
) : BasePayloadModel()
