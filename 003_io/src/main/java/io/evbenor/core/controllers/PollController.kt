/*
 * Keeps a local list of polls in step with the meeting socket and checks each poll action against
 * the preset's poll permissions. Fetched and pushed polls both go through handlePoll. It converts
 * the socket model, then either replaces the poll with the same id in place or appends it, and
 * each such poll raises a new-poll event. Voting sends the vote and then reloads every poll.
 * Creating only sends the request, so the list gains the poll only when it arrives through
 * onNewPoll or loadPolls.
 */
package io.evbenor.core.controllers

import io.evbenor.core.models.DyteActionResult
import io.evbenor.core.models.DytePollMessage
import io.evbenor.core.models.DytePollOption
import io.evbenor.core.models.DytePollVote
import io.evbenor.core.socket.events.OutboundMeetingEventType
import io.evbenor.core.socket.events.payloadmodel.inbound.WebSocketPoll
import io.evbenor.core.socket.events.payloadmodel.inbound.WebSocketPollsModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

class PollController(controllerContainer: IControllerContainer) : BaseController(controllerContainer),
    IPollController {
    private val _polls = arrayListOf<DytePollMessage>()

    /**
     * Exposes the backing list itself, so holders see later additions and replacements.
     */
    override val polls: List<DytePollMessage>
        get() = _polls

    override fun init() {
    }

    override fun loadPolls() {
        // Blocks on a synchronous socket request, and the payload cast below throws
        // ClassCastException if the parsed response is not a polls model.
        val pollsResponse = controllerContainer.socketController.sendMessageSync(
            OutboundMeetingEventType.GET_POLLS,
            null
        )
        val socketParsedResponse =
            controllerContainer.socketMessageResponseParser.parseResponse(pollsResponse)
        val webSocketPollsModel = socketParsedResponse.payload as WebSocketPollsModel
        // Each poll raises its own new-poll event before the full-list event. A null map adds
        // nothing, but the full-list event still fires.
        webSocketPollsModel.polls?.values?.forEach {
            handleSocketPoll(it, true)
        }

        controllerContainer.eventController.triggerEvent(DyteEventType.OnMeetingPollsReceived(polls))
    }

    override fun onNewPoll(websocketPoll: WebSocketPoll) {
        handleSocketPoll(websocketPoll, true)
    }

    override fun vote(dytePollMessage: DytePollMessage, dytePollOption: DytePollOption): DyteActionResult {
        if(!controllerContainer.presetController.canVoteOnPoll()) {
            return DyteActionResult.ActionNotPermitted
        }
        // indexOf returns -1 when the option is not among this poll's options, and that value is
        // sent unchanged.
        val content = hashMapOf<String, JsonElement>(
            "index" to JsonPrimitive(dytePollMessage.options.indexOf(dytePollOption)),
            "pollId" to JsonPrimitive(dytePollMessage.id)
        )

        // The calling thread waits until the vote is sent and the polls are reloaded, and Success
        // follows whatever the socket answered.
        runBlocking(Dispatchers.Default) {
            controllerContainer.socketController.sendMessageSync(
                OutboundMeetingEventType.VOTE_POLL,
                JsonObject(content)
            )

            loadPolls()
        }

        return DyteActionResult.Success
    }

    override fun create(
        question: String,
        options: List<String>,
        anonymous: Boolean,
        hideVotes: Boolean
    ): DyteActionResult {
        if(!controllerContainer.presetController.canCreatePoll()) {
            return DyteActionResult.ActionNotPermitted
        }
        // Options go out as a JSON array of their texts in the given order, for example ["Yes",
        // "No"].
        val content = hashMapOf<String, JsonElement>(
            "question" to JsonPrimitive(question),
            "options" to JsonArray(options.map {
                JsonPrimitive(it)
            }),
            "anonymous" to JsonPrimitive(anonymous),
            "hideVotes" to JsonPrimitive(hideVotes),
        )

        // Nothing is added to _polls here.
        runBlocking(Dispatchers.Default) {
            controllerContainer.socketController.sendMessageSync(
                OutboundMeetingEventType.NEW_POLL,
                JsonObject(content)
            )
        }

        return DyteActionResult.Success
    }

    private fun handleSocketPoll(webSocketPoll: WebSocketPoll, updateUi: Boolean) {
        val newPoll = handlePoll(webSocketPoll)

        if (updateUi) {
            controllerContainer.eventController.triggerEvent(
                DyteEventType.OnNewMeetingPollReceived(newPoll)
            )
        }
    }

    private fun handlePoll(webSocketPoll: WebSocketPoll): DytePollMessage {
        // Throws when viewing is not allowed, so loadPolls and onNewPoll fail before the list is
        // touched.
        if(!controllerContainer.presetController.canViewPoll()) {
            throw UnsupportedOperationException("not allowed to view poll")
        }
        // Rebuilds every option from the socket model, keeping its text and count and reducing
        // each vote to its id and name.
        val options = arrayListOf<DytePollOption>()
        webSocketPoll.options.forEach { option ->
            val votes = arrayListOf<DytePollVote>()
            val updateOption = DytePollOption(option.text, votes, option.count)
            option.votes.forEach { vote ->
                val updatedVote = DytePollVote(vote.id, vote.name)
                votes.add(updatedVote)
            }
            options.add(updateOption)
        }

        // Polls are matched by id only.
        var newPoll = polls.firstOrNull {
            it.id == webSocketPoll.id
        }

        return if (newPoll != null) {
            // replace the existing poll in place with a copy holding the new options
            val poll = newPoll
            newPoll = newPoll.copy(options = options)
            // Example: with polls [A, B] and an update for B, index 1 is removed and the copy
            // inserted there, giving [A, B'] in the same order. Question and the other fields keep
            // their first values.
            val existingIndex = polls.indexOf(poll)
            _polls.removeAt(existingIndex)
            _polls.add(existingIndex, newPoll)
            newPoll
        } else {
            val dytePollMsg = DytePollMessage(
                id = webSocketPoll.id,
                question = webSocketPoll.question,
                anonymous = webSocketPoll.anonymous,
                hideVotes = webSocketPoll.hideVotes,
                createdBy = webSocketPoll.createdBy,
                options = options,
            )

            // A poll with an unseen id goes to the end of the list.
            _polls.add(dytePollMsg)
            dytePollMsg
        }
    }
}
