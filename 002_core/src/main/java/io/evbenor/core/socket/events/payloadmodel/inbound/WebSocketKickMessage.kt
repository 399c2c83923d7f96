/*
 * Serializable inbound payload holding only a kickType string, as a BasePayloadModel subtype.
 */
package io.evbenor.core.socket.events.payloadmodel.inbound

import io.evbenor.core.socket.events.payloadmodel.BasePayloadModel
import kotlinx.serialization.Serializable

@Serializable
internal data class WebSocketKickMessage(
    val kickType: String
) : BasePayloadModel()
