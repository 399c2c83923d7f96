/*
 * Thin facade over the polls controller, through which listing, voting and creating polls all
 * pass.
 */
package io.evbenor.core.models

import io.evbenor.core.controllers.IControllerContainer

class DytePoll internal constructor(private val controllerContainer: IControllerContainer) {
    fun getPolls(): List<DytePollMessage> {
        return controllerContainer.pollsController.getPolls()
    }

    /**
     * Converts the current poll list on each call; with no polls the result is an empty list.
     */
    fun toMap(): List<Map<String, Any>> {
        return getPolls().map {
            it.toMap()
        }
    }

    fun vote(pollMessage: DytePollMessage, pollOption: DytePollOption): DyteActionResult {
        return controllerContainer.pollsController.vote(pollMessage, pollOption)
    }

    fun create(question: String, options: List<String>, anonymous: Boolean, hideVotes: Boolean): DyteActionResult {
        return controllerContainer.pollsController.create(question, options, anonymous, hideVotes)
    }
}
