/*
 * Device details, where isMobile is null when the field is absent.
 */
package io.evbenor.core.socket.events.payloadmodel.inbound

import kotlinx.serialization.Serializable

@Serializable
data class Device(
    val isMobile: Boolean? = null
)
