/*
 * Inbound plugin event whose payload is a required JSON object, kept undecoded; a message without
 * it fails to decode.
 */
package io.evbenor.core.socket.events.payloadmodel.inbound

import io.evbenor.core.socket.events.payloadmodel.BasePayloadModel
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

@Serializable
data class WebSocketPluginEvent(
    val payload: JsonObject
) : BasePayloadModel()
