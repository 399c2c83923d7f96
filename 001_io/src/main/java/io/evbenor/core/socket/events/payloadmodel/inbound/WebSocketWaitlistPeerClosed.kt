/*
 * Inbound payload for a waitlisted peer closing, identified by a required id.
 */
package io.evbenor.core.socket.events.payloadmodel.inbound

import io.evbenor.core.socket.events.payloadmodel.BasePayloadModel
import kotlinx.serialization.Serializable

@Serializable
data class WebSocketWaitlistPeerClosed(
    val id: String
) : BasePayloadModel()
