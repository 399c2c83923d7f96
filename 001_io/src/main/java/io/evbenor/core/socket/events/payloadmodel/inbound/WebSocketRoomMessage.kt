/*
 * Inbound room message whose payload is any required JSON element, left undecoded for whoever
 * handles it.
 */
package io.evbenor.core.socket.events.payloadmodel.inbound

import io.evbenor.core.socket.events.payloadmodel.BasePayloadModel
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable
data class WebSocketRoomMessage(
    val payload: JsonElement
) : BasePayloadModel()
