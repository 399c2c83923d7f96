/*
 * Holds the meeting's polls and keeps them current from room-node data. The init block registers
 * for the poll push, which it passes to the polls controller rather than to handlePoll here.
 * loadPolls fetches all polls once, merges each through handlePoll, then announces the whole list.
 * vote and createPoll only send requests, and _polls is the one list every path updates.
 */
package io.evbenor.core.polls

import io.evbenor.core.controllers.DyteEventType
import io.evbenor.core.controllers.IControllerContainer
import io.evbenor.core.feat.DytePollMessage
import io.evbenor.core.feat.DytePollOption
import io.evbenor.core.feat.DytePollVote
import io.evbenor.core.socket.SocketMessageEventListener
import io.evbenor.core.socket.events.InboundMeetingEventType
import io.evbenor.core.socket.events.OutboundMeetingEventType
import io.evbenor.core.socket.events.payloadmodel.InboundMeetingEvent
import io.evbenor.core.socket.events.payloadmodel.inbound.WebSocketPoll
import io.evbenor.core.socket.events.payloadmodel.inbound.WebSocketPollModel
import io.evbenor.core.socket.events.payloadmodel.inbound.WebSocketPollsModel
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The meeting's polls over the room-node socket. Polls pushed by the server go to the polls
 * controller; the answers to newPoll and votePoll are not read, the update push carries the poll.
 */
class PollsSocketHandler(private val controllerContainer: IControllerContainer) {
    /**
     * Written on the socket's thread, read from any thread.
     */
    private val _polls = CopyOnWriteArrayList<DytePollMessage>()

    /**
     * Returns the live list, not a snapshot, so callers see later changes. Each iteration works on
     * the copy that exists when it starts.
     */
    val polls: List<DytePollMessage>
        get() = _polls

    init {
        controllerContainer.socketController.addMessageEventListener(
            InboundMeetingEventType.WEB_SOCKET_ON_POLL,
            object : SocketMessageEventListener {
                override suspend fun onMessageEvent(event: InboundMeetingEvent) {
                    // The parser decodes this event type with WebSocketPollModel, which is what
                    // makes this cast hold. A null payload would throw here.
                    controllerContainer.pollsController.onNewPoll((event.payload as WebSocketPollModel).poll)
                }
            }
        )
    }

    suspend fun loadPolls() {
        // A null response fails requireNotNull with IllegalArgumentException before any parsing.
        val pollsResponse = controllerContainer.socketController.sendMessage(OutboundMeetingEventType.GET_POLLS, null)
        // The ack must parse to an event whose payload is WebSocketPollsModel. Any other payload
        // type fails the cast.
        val webSocketPollsModel = controllerContainer.socketMessageResponseParser
            .parseResponse(requireNotNull(pollsResponse)).payload as WebSocketPollsModel
        // polls is a map, and only its values are used, in the map's order. updateUi is true, so
        // each new poll also fires OnNewMeetingPollReceived before the list event below.
        webSocketPollsModel.polls?.values?.forEach { handlePoll(it, true) }
        // toList hands listeners a snapshot that later handlePoll calls will not change.
        controllerContainer.eventController.triggerEvent(DyteEventType.OnMeetingPollsReceived(_polls.toList()))
    }

    /**
     * The server identifies the chosen option by its position in the poll's options list.
     */
    suspend fun vote(dytePollMessage: DytePollMessage, dytePollOption: DytePollOption) {
        // indexOf compares options by equality, so an option not in the poll sends -1. For options
        // [A, B, C], voting B sends index 1.
        val content = JsonObject(
            mapOf(
                "index" to JsonPrimitive(dytePollMessage.options.indexOf(dytePollOption)),
                "pollId" to JsonPrimitive(dytePollMessage.id)
            )
        )
        controllerContainer.socketController.sendMessage(OutboundMeetingEventType.VOTE_POLL, content)
    }

    suspend fun createPoll(question: String, options: List<String>, anonymous: Boolean, hideVotes: Boolean) {
        val content = JsonObject(
            mapOf(
                "question" to JsonPrimitive(question),
                "options" to JsonArray(options.map { JsonPrimitive(it) }),
                "anonymous" to JsonPrimitive(anonymous),
                "hideVotes" to JsonPrimitive(hideVotes),
            )
        )
        controllerContainer.socketController.sendMessage(OutboundMeetingEventType.NEW_POLL, content)
    }

    /**
     * Polls are matched by id: a known poll gets the new options (question, flags and creator
     * stay) and listeners get the updated list; a new one is appended and announced. Without view
     * permission this throws.
     */
    fun handlePoll(webSocketPoll: WebSocketPoll, updateUi: Boolean) {
        // The check runs before any state change, so a refused poll leaves _polls untouched. In
        // loadPolls the exception also skips the list event.
        if (!controllerContainer.presetController.canViewPoll()) {
            throw UnsupportedOperationException("not allowed to view poll")
        }
        val options = webSocketPoll.options.map { option ->
            DytePollOption(option.text, option.votes.map { DytePollVote(it.id, it.name) }, option.count)
        }
        // Linear search by id, where -1 means this id has not been seen yet.
        val index = _polls.indexOfFirst { it.id == webSocketPoll.id }
        if (index >= 0) {
            // set replaces the element in one step, so a concurrent reader sees either the old
            // poll or the new one.
            _polls[index] = _polls[index].copy(options = options)
            // An update sends the whole list, while a new poll below sends just that poll.
            if (updateUi) controllerContainer.eventController.triggerEvent(DyteEventType.OnMeetingPollsReceived(_polls.toList()))
        } else {
            val poll = DytePollMessage(
                webSocketPoll.id, webSocketPoll.question, webSocketPoll.anonymous,
                webSocketPoll.hideVotes, webSocketPoll.createdBy, options
            )
            _polls.add(poll)
            if (updateUi) controllerContainer.eventController.triggerEvent(DyteEventType.OnNewMeetingPollReceived(poll))
        }
    }
}
