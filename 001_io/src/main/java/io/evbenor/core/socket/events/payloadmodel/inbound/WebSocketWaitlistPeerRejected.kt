/*
 * Inbound waitlist-rejected payload that declares no fields of its own to decode.
 */
package io.evbenor.core.socket.events.payloadmodel.inbound

import io.evbenor.core.socket.events.payloadmodel.BasePayloadModel
import kotlinx.serialization.Serializable

@Serializable
class WebSocketWaitlistPeerRejected : BasePayloadModel()
