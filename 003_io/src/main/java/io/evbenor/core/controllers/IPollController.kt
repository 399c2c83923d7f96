/*
 * Holds the meeting's polls, loads them, takes new ones from the socket, and offers vote and
 * create actions that return results.
 */
package io.evbenor.core.controllers

import io.evbenor.core.models.DyteActionResult
import io.evbenor.core.models.DytePollMessage
import io.evbenor.core.models.DytePollOption
import io.evbenor.core.socket.events.payloadmodel.inbound.WebSocketPoll

internal interface IPollController {
    val polls: List<DytePollMessage>
    fun loadPolls()
    fun onNewPoll(websocketPoll: WebSocketPoll)

    fun vote(
        dytePollMessage: DytePollMessage,
        dytePollOption: DytePollOption
    ): DyteActionResult

    /**
     * Options are plain strings; anonymity and vote visibility are chosen when the poll is
     * created.
     */
    fun create(
        question: String,
        options: List<String>,
        anonymous: Boolean,
        hideVotes: Boolean
    ): DyteActionResult
}
