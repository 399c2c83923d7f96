/*
 * Serializable enum of two join-request kinds: presenting or asking.
 */
package io.evbenor.core.socket.events.payloadmodel.inbound

import kotlinx.serialization.Serializable

@Serializable
enum class WebSocketRequestToJoinType {
    REQUEST_TO_PRESENT,
    REQUEST_TO_ASK
}
