package io.evbenor.core.socket.events.payloadmodel.inbound

import io.evbenor.core.socket.events.payloadmodel.BasePayloadModel
import kotlinx.serialization.Serializable

/**
 * type: 0 text, 1 image, 2 file; time in seconds.
 */
@Serializable
data class WebSocketChatMessage(
    val type: Int,
    val userId: String,
    val displayName: String,
    val message: String? = null,
    val link: String? = null,
    val name: String? = null,
    val size: Long? = null,
    val time: Long? = null
) : BasePayloadModel()
