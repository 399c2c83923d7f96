package io.evbenor.core.feat

import io.evbenor.core.controllers.Controller
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.newSingleThreadContext

class DytePoll(private val controller: Controller) {

    /**
     * One dispatcher thread per instance keeps vote and create requests in the order they were
     * called.
     */
    private val serialScope = CoroutineScope(newSingleThreadContext("DytePoll"))

    /**
     * Getter to fetch the list of available polls
     */
    val polls: List<DytePollMessage>
        get() = controller.pollsController.polls

    fun toMap(): List<Map<String, Any>> {
        return polls.map { it.toMap() }
    }

    /**
     * Function to cast vote to a specific selection
     * @param pollMessage The poll message.
     * @param pollOption The selected poll choice.
     */
    fun vote(pollMessage: DytePollMessage, pollOption: DytePollOption) {
        // Fire-and-forget: returns before the vote is sent, and no result or failure comes back to
        // the caller.
        serialScope.launch {
            controller.pollsController.vote(pollMessage, pollOption)
        }
    }

    /**
     * Function to create a poll
     * @param question The question to ask.
     * @param options The answer selection options.
     * @param anonymous Whether the poll is anonymous.
     * @param hideVotes Whether to hide the votes submitted.
     */
    fun create(question: String, options: List<String>, anonymous: Boolean, hideVotes: Boolean) {
        serialScope.launch {
            controller.pollsController.create(question, options, anonymous, hideVotes)
        }
    }


    companion object {
        /**
         * Every key must be present with the exact type; a missing key or wrong type throws a cast
         * exception rather than returning a partial poll.
         */
        fun fromMap(pollMessage: Map<String, Any>): DytePollMessage {
            // The element cast is unchecked, so a list holding non-map entries fails only inside
            // DytePollOption.fromMap.
            val options = (pollMessage["options"] as List<Map<String, Any>>).map {
                DytePollOption.fromMap(it)
            }

            val id = pollMessage["id"] as String
            val question = pollMessage["question"] as String
            val anonymous = pollMessage["anonymous"] as Boolean
            val hideVotes = pollMessage["hideVotes"] as Boolean
            val createdBy = pollMessage["createdBy"] as String

            return DytePollMessage(
                id = id,
                question= question,
                anonymous= anonymous,
                hideVotes= hideVotes,
                createdBy= createdBy,
                options= options,
            )
        }
    }

}
