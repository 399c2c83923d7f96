package io.evbenor.core.socket.events.payloadmodel.outbound

import io.evbenor.core.socket.events.payloadmodel.BasePayloadModel
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * The router's RTP capabilities, handed on re-encoded to the media layer.
 */
@Serializable
data class RouterCapabilitiesModel(
    val codecs: JsonElement? = null,
    val headerExtensions: JsonElement? = null
) : BasePayloadModel()
