/*
 * Outbound request for creating a WebRTC transport; all three flags are required and have no
 * defaults.
 */
package io.evbenor.core.socket.events.payloadmodel.outbound

import kotlinx.serialization.Serializable

@Serializable
data class CreateWebRTCTransportPayloadRequestModel(
    val forceTcp: Boolean,
    val producing: Boolean,
    val consuming: Boolean
)
