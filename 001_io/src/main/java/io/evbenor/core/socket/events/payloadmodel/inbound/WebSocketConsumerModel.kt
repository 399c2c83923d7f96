/*
 * Inbound socket payload describing a consumer of a peer's producer. rtpParameters and appData
 * stay raw JSON elements, so their shape is not checked when decoding, and every field may be
 * null.
 */
package io.evbenor.core.socket.events.payloadmodel.inbound

import io.evbenor.core.socket.events.payloadmodel.BasePayloadModel
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable
data class WebSocketConsumerModel(
    val id: String? = null,
    val peerId: String? = null,
    val producerId: String? = null,
    val kind: String? = null,
    val rtpParameters: JsonElement? = null,
    val appData: JsonElement? = null
) : BasePayloadModel()
