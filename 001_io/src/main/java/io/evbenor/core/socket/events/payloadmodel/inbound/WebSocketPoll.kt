/*
 * Inbound poll as sent over the socket: a poll holds options, and each option holds a count and
 * its voters. Unlike most payloads here, every field is required, so a message missing any of them
 * fails to decode.
 */
package io.evbenor.core.socket.events.payloadmodel.inbound

import io.evbenor.core.socket.events.payloadmodel.BasePayloadModel
import kotlinx.serialization.Serializable

@Serializable
data class WebSocketPoll(
    val id: String,
    val question: String,
    val anonymous: Boolean,
    val hideVotes: Boolean,
    val createdBy: String,
    val options: List<WebSocketPollOption>
) : BasePayloadModel()

@Serializable
data class WebSocketPollOption(
    val text: String,
    val count: Int,
    val votes: List<WebSocketPollVote>
)

@Serializable
data class WebSocketPollVote(
    val id: String,
    val name: String
)
