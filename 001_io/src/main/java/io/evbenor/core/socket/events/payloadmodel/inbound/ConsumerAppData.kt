/*
 * Consumer metadata in which both fields default to null when absent.
 */
package io.evbenor.core.socket.events.payloadmodel.inbound

import kotlinx.serialization.Serializable

@Serializable
data class ConsumerAppData(
    val screenShare: Boolean? = null,
    val peerId: String? = null
)
