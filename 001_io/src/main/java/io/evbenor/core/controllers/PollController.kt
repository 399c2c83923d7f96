/*
 * Exposes poll features by passing loading, voting, creation and incoming socket polls to
 * PollsSocketHandler. Vote and create are gated by presetController permission checks, and the
 * polls list is read from the handler.
 */
package io.evbenor.core.controllers

import io.evbenor.core.feat.DytePollMessage
import io.evbenor.core.feat.DytePollOption
import io.evbenor.core.polls.PollsSocketHandler
import io.evbenor.core.socket.events.payloadmodel.inbound.WebSocketPoll

class PollController(controllerContainer: IControllerContainer, private val pollsSocketHandler: PollsSocketHandler) :
    BaseController(controllerContainer), IPollController {
    /**
     * Reads through to the handler on each access, so it is whatever the handler holds now.
     */
    override val polls: List<DytePollMessage>
        get() = pollsSocketHandler.polls

    override suspend fun loadPolls() {
        pollsSocketHandler.loadPolls()
    }

    override fun onNewPoll(websocketPoll: WebSocketPoll) {
        // Polls arriving from the socket always ask for a UI update.
        handleSocketPoll(websocketPoll, true)
    }

    override suspend fun vote(
        dytePollMessage: DytePollMessage,
        dytePollOption: DytePollOption
    ) {
        // Returns silently, without an error, when the preset does not allow voting.
        if (!controllerContainer.presetController.canVoteOnPoll()) return
        pollsSocketHandler.vote(dytePollMessage, dytePollOption)
    }

    override suspend fun create(
        question: String,
        options: List<String>,
        anonymous: Boolean,
        hideVotes: Boolean
    ) {
        if (!controllerContainer.presetController.canCreatePoll()) return
        if (question.isEmpty()) return
        if (options.isEmpty()) return
        // At least two options must be non-empty. For example, ["Yes", "", "No"] passes, while
        // ["Yes", ""] returns silently. The options list is passed on with its blanks included.
        if (options.filter { it.isNotEmpty() }.size < 2) return
        if (!controllerContainer.presetController.canCreatePoll()) return
        pollsSocketHandler.createPoll(question, options, anonymous, hideVotes)
    }

    private fun handleSocketPoll(
        webSocketPoll: WebSocketPoll,
        updateUi: Boolean
    ) {
        pollsSocketHandler.handlePoll(webSocketPoll, updateUi)
    }
}
