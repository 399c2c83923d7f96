/*
 * Serializable inbound socket payload holding a single kickType string atop BasePayloadModel.
 */
package io.evbenor.core.socket.events.payloadmodel.inbound

import io.evbenor.core.socket.events.payloadmodel.BasePayloadModel
import kotlinx.serialization.Serializable

@Serializable
internal data class WebSocketKickMessage(
    val kickType: String
): BasePayloadModel()
