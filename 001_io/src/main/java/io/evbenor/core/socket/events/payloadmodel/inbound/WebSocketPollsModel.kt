/*
 * Inbound socket payload mapping keys to polls; a missing map decodes as null, not as empty.
 */
package io.evbenor.core.socket.events.payloadmodel.inbound

import io.evbenor.core.socket.events.payloadmodel.BasePayloadModel
import kotlinx.serialization.Serializable

@Serializable
data class WebSocketPollsModel(
    val polls: Map<String, WebSocketPoll>? = null
) : BasePayloadModel()
