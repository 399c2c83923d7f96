/*
 * Socket payload describing a WebRTC transport: an id plus ICE parameters, ICE candidates and DTLS
 * parameters, kept as raw JSON and each null when absent.
 */
package io.evbenor.core.socket.events.payloadmodel.outbound

import io.evbenor.core.socket.events.payloadmodel.BasePayloadModel
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable
data class WebRtcCreateTransportModel(
    val id: String? = null,
    val iceParameters: JsonElement? = null,
    val iceCandidates: JsonElement? = null,
    val dtlsParameters: JsonElement? = null
) : BasePayloadModel()
