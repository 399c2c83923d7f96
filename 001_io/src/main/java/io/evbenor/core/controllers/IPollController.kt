/*
 * Declares poll loading, voting and creation as suspend calls, plus onNewPoll for polls arriving
 * over the socket. create takes option texts and two flags, anonymous and hideVotes.
 */
package io.evbenor.core.controllers

import io.evbenor.core.feat.DytePollMessage
import io.evbenor.core.feat.DytePollOption
import io.evbenor.core.socket.events.payloadmodel.inbound.WebSocketPoll

interface IPollController {
    suspend fun loadPolls()

    val polls: List<DytePollMessage>

    fun onNewPoll(websocketPoll: WebSocketPoll)

    suspend fun vote(dytePollMessage: DytePollMessage, dytePollOption: DytePollOption)

    suspend fun create(
        question: String,
        options: List<String>,
        anonymous: Boolean,
        hideVotes: Boolean
    )
}
