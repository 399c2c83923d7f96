/*
 * Serializable inbound enum of three recorder kinds, decoded by constant name.
 */
package io.evbenor.core.socket.events.payloadmodel.inbound

import kotlinx.serialization.Serializable

@Serializable
internal enum class WebSocketRecorderType {
    NONE,
    RECORDER,
    LIVESTREAMER
}
