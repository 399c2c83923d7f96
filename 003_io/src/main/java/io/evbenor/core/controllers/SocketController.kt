/*
 * Connects the client to a meeting room over a socket and turns the room server's messages into
 * calls on the other controllers. init fetches the room node data, builds the socket address and
 * options, and registers listeners for lifecycle events and for the one server message channel; it
 * must finish before connect, disconnect or either send method runs. Each server message is
 * parsed, logged and routed by handleEvent to a small handler, which forwards it to the
 * participant, self, chat, polls, plugins, webinar, recording or media controllers. The handlers
 * of the Connect and Disconnect listeners share the reconnect flag.
 */
package io.evbenor.core.controllers

import io.evbenor.core.socket.Socket
import io.evbenor.core.socket.SocketEvent
import io.evbenor.core.socket.SocketOptions
import io.evbenor.core.socket.events.InboundMeetingEventType
import io.evbenor.core.socket.events.OutboundMeetingEventType
import io.evbenor.core.socket.events.payloadmodel.BasePayloadModel
import io.evbenor.core.socket.events.payloadmodel.OutboundMeetingEvents
import io.evbenor.core.socket.events.payloadmodel.inbound.WebSocketActiveSpeakerModel
import io.evbenor.core.socket.events.payloadmodel.inbound.WebSocketChatMessage
import io.evbenor.core.socket.events.payloadmodel.inbound.WebSocketChatMessagesModel
import io.evbenor.core.socket.events.payloadmodel.inbound.WebSocketConnectTransportModel
import io.evbenor.core.socket.events.payloadmodel.inbound.WebSocketConsumerClosedModel
import io.evbenor.core.socket.events.payloadmodel.inbound.WebSocketConsumerModel
import io.evbenor.core.socket.events.payloadmodel.inbound.WebSocketConsumerResumedModel
import io.evbenor.core.socket.events.payloadmodel.inbound.WebSocketMeetingPeerUser
import io.evbenor.core.socket.events.payloadmodel.inbound.WebSocketPeerLeftModel
import io.evbenor.core.socket.events.payloadmodel.inbound.WebSocketPeerMuteModel
import io.evbenor.core.socket.events.payloadmodel.inbound.WebSocketPeerPinnedModel
import io.evbenor.core.socket.events.payloadmodel.inbound.WebSocketPluginDisabled
import io.evbenor.core.socket.events.payloadmodel.inbound.WebSocketPluginEnabled
import io.evbenor.core.socket.events.payloadmodel.inbound.WebSocketPluginEvent
import io.evbenor.core.socket.events.payloadmodel.inbound.WebSocketPoll
import io.evbenor.core.socket.events.payloadmodel.inbound.WebSocketPollModel
import io.evbenor.core.socket.events.payloadmodel.inbound.WebSocketPollsModel
import io.evbenor.core.socket.events.payloadmodel.inbound.WebSocketProducerClosedModel
import io.evbenor.core.socket.events.payloadmodel.inbound.WebSocketProducerConnectModel
import io.evbenor.core.socket.events.payloadmodel.inbound.WebSocketSelectedPeersModel
import io.evbenor.core.socket.events.payloadmodel.inbound.WebSocketWaitlistPeerAccepted
import io.evbenor.core.socket.events.payloadmodel.inbound.WebSocketWaitlistPeerAdded
import io.evbenor.core.socket.events.payloadmodel.inbound.WebSocketWaitlistPeerClosed
import io.evbenor.core.socket.events.payloadmodel.inbound.WebSocketWaitlistPeerRejected
import io.evbenor.core.socket.events.payloadmodel.inbound.WebSocketWebinarPresentRequestAccepted
import io.evbenor.core.socket.events.payloadmodel.inbound.WebSocketWebinarRequestToJoinPeerAdded
import io.evbenor.core.socket.events.payloadmodel.inbound.WebSocketWebinarStagePeer

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

internal class SocketController(controllerContainer: IControllerContainer) : BaseController(controllerContainer),
    ISocketController {

    companion object {
        /**
         * Sent to the server as the "version" query value, both in the socket address and in the
         * options map.
         */
        const val version = "0.5.0"
    }

    /**
     * Assigned only inside init when the room data loads; any use before that, or after init
     * threw, fails with UninitializedPropertyAccessException.
     */
    private lateinit var socket: Socket
    /**
     * Set by a Disconnect listener and cleared on the next Connect, so a Connect that follows a
     * drop is told apart from the first one.
     */
    private var isSocketInReconnectState = false

    override fun init() {
        // Blocks the calling thread until the room data arrives; any Exception from the API client
        // becomes null and ends in the IllegalStateException below.
        val meetingSessionData = runBlocking(Dispatchers.Default) {
            return@runBlocking try {
                (controllerContainer.apiClient.getRoomNodeData())
            } catch (e: Exception) {
                null
            }
        }
        if (meetingSessionData != null) {
            controllerContainer.metaController.apply {
                meetingTitle = meetingSessionData.title
            }

            // requireNotNull throws IllegalArgumentException when the server sends no room node
            // link, so init fails before any socket is built.
            val roomURL = getRoomSocketLinkQueryParams(
                roomNodeLink = requireNotNull(meetingSessionData.roomNodeLink),
                peerId = controllerContainer.metaController.peerId,
                meetingName = controllerContainer.metaController.meetingId,
                authToken = controllerContainer.metaController.authToken,
            )

            // The same keys are also passed as socket options; here roomURL holds the raw meeting
            // id, while the address built above holds it URL-encoded.
            val queryMap = HashMap<String, String?>().apply {
                put("roomURL", controllerContainer.metaController.meetingId)
                put("peerId", controllerContainer.metaController.peerId)
                put("authToken", controllerContainer.metaController.authToken)
                put("version", version)
                put("EIO", "4")
            }

            val options =
                SocketOptions(queryMap, transport = SocketOptions.Transport.WEBSOCKET)

            socket = Socket(roomURL, options) {
                // The state-change event carries the flag as it was before this handler resets it:
                // on the first connect it is false and the init-completed event fires; after a
                // disconnect it is true, so the event reports a reconnect and the init-completed
                // event is skipped.
                on(SocketEvent.Connect) {
                    controllerContainer.eventController.triggerEvent(
                        DyteEventType.OnMeetingStateChanged("connect", isSocketInReconnectState)
                    )
                    if (isSocketInReconnectState) {
                        isSocketInReconnectState = false
                    } else {
                        controllerContainer.eventController.triggerEvent(DyteEventType.OnMeetingRoomInitCompleted)
                    }
                }
                on(SocketEvent.Connecting, connectingHandler(this@SocketController))
                on(SocketEvent.Disconnect, disconnectHandler(this@SocketController))
                // A second Disconnect listener, added beside the shared handler, that marks the
                // next Connect as a reconnect.
                on(SocketEvent.Disconnect) { isSocketInReconnectState = true }
                on(SocketEvent.Error, errorHandler(this@SocketController))

                on(SocketEvent.Reconnect, reconnectHandler(this@SocketController))
                on(SocketEvent.ReconnectAttempt, reconnectAttemptHandler(this@SocketController))
                on(SocketEvent.Ping, pingHandler(this@SocketController))
                on(SocketEvent.Pong, pongHandler(this@SocketController))
                on(SocketEvent.Message, messageHandler(this@SocketController))

                // All meeting events arrive on this one channel; onDone is the server
                // acknowledgement, passed on so that only the handlers that need to acknowledge
                // invoke it.
                on(
                    "event://server-simple-message"
                ) { response, onDone ->
                    try {
                        // The parser yields both the event type and the payload model that
                        // handleEvent casts to the type it expects for that event.
                        val parsedResponse =
                            controllerContainer.socketMessageResponseParser.parseResponse(
                                response
                            )
                        // Traces each event's type name before it is handled, so the log shows
                        // events even when handling fails.
                        controllerContainer.loggerController.traceLog(message = parsedResponse.eventType.name)
                        // The try also covers handleEvent, so a payload that does not match its
                        // event type (a failed cast) or a handler that throws is dropped the same
                        // way as a parse error.
                        handleEvent(
                            parsedResponse.eventType,
                            parsedResponse.payload,
                            onAckSent = onDone
                        )
                    } catch (ex: Exception) {
                        // Malformed events are ignored.
                    }
                }
            }
        } else {
            // Reached when getRoomNodeData threw or returned null; the exception tells the caller
            // that init failed.
            controllerContainer.loggerController.traceError(message = "Socket init failed")
            throw IllegalStateException("Unable to init socket")
        }
    }

    override fun connect() {
        // Needs init to have completed; the socket field is unset otherwise.
        socket.connect()
    }

    override fun sendMessageSync(
        outboundMeetingEventType: OutboundMeetingEventType,
        payload: JsonElement?
    ): String {
        // Wraps the outbound type and payload in one JSON object, for example
        // {"type":"x","payload":{...}}, and sends it as a string on the send-message event.
        val eventData = createEventData(outboundMeetingEventType, payload).toString()
        // Blocks the caller until emitAck returns the server's reply; requireNotNull then throws
        // IllegalArgumentException if the reply is null.
        val response = runBlocking(Dispatchers.Default) {
            return@runBlocking socket.emitAck(
                OutboundMeetingEvents.SEND_MESSAGE.eventName,
                eventData
            )
        }
        return requireNotNull(response)
    }

    /**
     * Unlike sendMessageSync, the object is sent as given, with no type/payload wrapper added.
     */
    override fun sendMessageSyncGeneric(payload: JsonObject): String {
        val response = runBlocking(Dispatchers.Default) {
            return@runBlocking socket.emitAck(
                OutboundMeetingEvents.SEND_MESSAGE.eventName,
                payload.toString()
            )
        }
        return requireNotNull(response)
    }

    override fun disconnect() {
        // Also called by handleKicked when the server removes this peer.
        socket.disconnect()
    }

    private fun requestToJoinPeerAdded(
        webSocketRequestPeerAddedToStage: WebSocketWebinarRequestToJoinPeerAdded,
    ) {
        // Copies id, name and request type into the participant model the webinar controller
        // expects.
        controllerContainer.webinarController.onRequestToPresentPeerAdded(
            RequestToPresentParticipant(
                id = webSocketRequestPeerAddedToStage.id,
                name = webSocketRequestPeerAddedToStage.name,
                requestType = webSocketRequestPeerAddedToStage.requestToJoinType,
            )
        )
    }

    private fun handleStoppedPresenting() {
        controllerContainer.webinarController.onStoppedPresenting()
    }

    private fun handlePeerAddedToStage(webSocketWebinarStagePeer: WebSocketWebinarStagePeer) {
        controllerContainer.webinarController.onPeerAddedToStage(
            peerId = webSocketWebinarStagePeer.id
        )
    }

    private fun handlePeerRejectedToStage(webSocketWebinarStagePeer: WebSocketWebinarStagePeer) {
        controllerContainer.webinarController.onPeerRejectedToStage(
            peerId = webSocketWebinarStagePeer.id
        )
    }

    private fun handlePresentOnStageRequestReceived(payload: WebSocketWebinarPresentRequestAccepted) {
        controllerContainer.webinarController.onRequestedToPresent(payload.requestToJoinType)
    }

    private fun handleDisableVideo() {
        // Does the same as handleMuteAllVideo: both turn off the local video through the self
        // controller.
        controllerContainer.selfController.disableVideo()
    }

    private fun handleDisableAudio() {
        controllerContainer.selfController.disableAudio()
    }

    private fun handleKicked() {
        // The call is left before the socket is closed, and the kicked event fires only after both
        // steps.
        controllerContainer.platformUtilsProvider.mediaSoupUtils.leaveCall()
        disconnect()
        controllerContainer.eventController.triggerEvent(DyteEventType.OnHostKicked)
    }

    private fun handleRecordingStopped() {
        controllerContainer.eventController.triggerEvent(DyteEventType.OnMeetingRecordingStopped)
    }

    private fun handleRecordingStarted() {
        // Recording data is requested before listeners hear that recording started.
        controllerContainer.recordingController.fetchRecordingData()
        controllerContainer.eventController.triggerEvent(DyteEventType.OnMeetingRecordingStarted)
    }

    private fun handlePeerPinned(websocketPeerPinnedModel: WebSocketPeerPinnedModel) {
        // A null peerId in the pin message means the pin was cleared, so it is routed to unpin
        // instead.
        if (websocketPeerPinnedModel.peerId != null) {
            controllerContainer.participantController.onPeerPinned(websocketPeerPinnedModel)
        } else {
            controllerContainer.participantController.onPeerUnpinned()
        }
    }

    private fun handleNoActiveSpeaker() {
        controllerContainer.participantController.onNoActiveSpeaker()
    }

    private fun handleActiveSpeaker(webSocketActiveSpeakerModel: WebSocketActiveSpeakerModel) {
        controllerContainer.participantController.onActiveSpeaker(webSocketActiveSpeakerModel.peerId)
    }

    /**
     * Each key is added only when its value is present: a null type gives {"payload":...}, a null
     * payload gives {"type":...}, and both null give an empty object.
     */
    private fun createEventData(type: OutboundMeetingEventType?, payload: JsonElement?): JsonObject {
        val mapper = HashMap<String, JsonElement>()
        type?.type?.apply {
            mapper["type"] = JsonPrimitive(this)
        }
        payload?.apply {
            mapper["payload"] = this
        }
        return JsonObject(mapper)
    }

    /**
     * Each branch casts the payload to the model its event type carries; a wrong model throws
     * ClassCastException and a null payload throws NullPointerException, and the socket listener
     * in init ignores both.
     */
    internal fun handleEvent(
        inboundMeetingEventType: InboundMeetingEventType,
        payloadModel: BasePayloadModel?,
        onAckSent: () -> Unit
    ) {
        when (inboundMeetingEventType) {
            InboundMeetingEventType.WEB_SOCKET_PEER_JOINED -> {
                handlePeerJoined(payloadModel as WebSocketMeetingPeerUser)
            }

            InboundMeetingEventType.WEB_SOCKET_PEER_LEFT -> {
                handlePeerLeft(payloadModel as WebSocketPeerLeftModel)
            }

            InboundMeetingEventType.WEB_SOCKET_WAITLIST_PEER_ADDED -> {
                handleWaitlistPeerAdded(payloadModel as WebSocketWaitlistPeerAdded)
            }

            InboundMeetingEventType.WEB_SOCKET_WAITLIST_PEER_ACCEPTED -> {
                handleWaitlistPeerAccepted(payloadModel as WebSocketWaitlistPeerAccepted)
            }

            InboundMeetingEventType.WEB_SOCKET_WAITLIST_PEER_REJECTED -> {
                handleWaitlistPeerRejected(payloadModel as WebSocketWaitlistPeerRejected)
            }

            InboundMeetingEventType.WEB_SOCKET_WAITLIST_PEER_CLOSED -> {
                handleWaitlistPeerClosed(payloadModel as WebSocketWaitlistPeerClosed)
            }

            InboundMeetingEventType.WEB_SOCKET_SELECTED_PEERS -> {
                handleSelectedPeers(payloadModel as WebSocketSelectedPeersModel)
            }

            // Only this branch and the connect-transport branch pass onAckSent on; the other
            // events never acknowledge.
            InboundMeetingEventType.WEB_SOCKET_NEW_CONSUMER -> {
                handleNewConsumer(payloadModel as WebSocketConsumerModel, onAckSent)
            }

            InboundMeetingEventType.WEB_SOCKET_RESUME_CONSUMER -> {
                handleResumeConsumer(payloadModel as WebSocketConsumerResumedModel)
            }

            InboundMeetingEventType.WEB_SOCKET_CLOSE_CONSUMER -> {
                handleCloseConsumer(payloadModel as WebSocketConsumerClosedModel)
            }

            // A pause is given the closed-consumer model, the same one used for close.
            InboundMeetingEventType.WEB_SOCKET_PAUSE_CONSUMER -> {
                handlePauseConsumer(payloadModel as WebSocketConsumerClosedModel)
            }

            InboundMeetingEventType.WEB_SOCKET_PRODUCER_CONNECT -> {
                handleProducerConnect(payloadModel as WebSocketProducerConnectModel)
            }

            InboundMeetingEventType.WEB_SOCKET_CONNECT_TRANSPORT -> {
                handleConnectTransport(payloadModel as WebSocketConnectTransportModel, onAckSent)
            }

            InboundMeetingEventType.WEB_SOCKET_PEER_MUTED -> {
                handlePeerMuted(payloadModel as WebSocketPeerMuteModel)
            }

            InboundMeetingEventType.WEB_SOCKET_PEER_UNMUTED -> {
                handlePeerUnMuted(payloadModel as WebSocketPeerMuteModel)
            }

            InboundMeetingEventType.WEB_SOCKET_PRODUCER_CLOSED -> {
                handleProducerClosed(payloadModel as WebSocketProducerClosedModel)
            }

            InboundMeetingEventType.WEB_SOCKET_ON_CHAT_MESSAGE -> {
                handleChatMessage(payloadModel as WebSocketChatMessage)
            }

            InboundMeetingEventType.WEB_SOCKET_ON_CHAT_MESSAGES -> {
                handleChatMessages(payloadModel as WebSocketChatMessagesModel)
            }

            InboundMeetingEventType.WEB_SOCKET_ON_POLLS -> {
                handlePolls(payloadModel as WebSocketPollsModel)
            }

            InboundMeetingEventType.WEB_SOCKET_ON_POLL -> {
                handlePoll(payloadModel as WebSocketPollModel)
            }

            InboundMeetingEventType.WEB_SOCKET_MUTE_ALL_VIDEO -> {
                handleMuteAllVideo()
            }

            InboundMeetingEventType.WEB_SOCKET_MUTE_ALL_AUDIO -> {
                handleMuteAllAudio()
            }

            InboundMeetingEventType.WEB_SOCKET_ACTIVE_SPEAKER -> {
                handleActiveSpeaker(payloadModel as WebSocketActiveSpeakerModel)
            }

            InboundMeetingEventType.WEB_SOCKET_NO_ACTIVE_SPEAKER -> {
                handleNoActiveSpeaker()
            }

            InboundMeetingEventType.WEB_SOCKET_PEER_PINNED -> {
                handlePeerPinned(payloadModel as WebSocketPeerPinnedModel)
            }

            InboundMeetingEventType.WEB_SOCKET_RECORDING_STARTED -> {
                handleRecordingStarted()
            }

            InboundMeetingEventType.WEB_SOCKET_RECORDING_STOPPED -> {
                handleRecordingStopped()
            }

            InboundMeetingEventType.WEB_SOCKET_KICKED -> {
                handleKicked()
            }

            InboundMeetingEventType.WEB_SOCKET_DISABLE_AUDIO -> {
                handleDisableAudio()
            }

            InboundMeetingEventType.WEB_SOCKET_DISABLE_VIDEO -> {
                handleDisableVideo()
            }

            InboundMeetingEventType.WEB_SOCKET_PLUGIN_ENABLED -> {
                handlePluginEnabled(payloadModel as WebSocketPluginEnabled)
            }

            InboundMeetingEventType.WEB_SOCKET_PLUGIN_DISABLED -> {
                handlePluginDisabled(payloadModel as WebSocketPluginDisabled)
            }

            // Plugin events and plugin data go to the same handler; the enum's type string is
            // passed so the plugins controller can tell the two apart.
            InboundMeetingEventType.WEB_SOCKET_PLUGIN_EVENT -> {
                handlePluginEvent(
                    inboundMeetingEventType.type,
                    payloadModel as WebSocketPluginEvent
                )
            }

            InboundMeetingEventType.WEB_SOCKET_PLUGIN_DATA -> {
                handlePluginEvent(
                    inboundMeetingEventType.type,
                    payloadModel as WebSocketPluginEvent
                )
            }

            InboundMeetingEventType.WEB_SOCKET_REQUEST_TO_JOIN_STAGE_ACCEPTED -> {
                handlePresentOnStageRequestReceived(payloadModel as WebSocketWebinarPresentRequestAccepted)
            }

            InboundMeetingEventType.WEB_SOCKET_PEER_ADDED_TO_STAGE -> {
                handlePeerAddedToStage(payloadModel as WebSocketWebinarStagePeer)
            }

            InboundMeetingEventType.WEB_SOCKET_PEER_REJECTED_TO_JOIN_STAGE -> {
                handlePeerRejectedToStage(payloadModel as WebSocketWebinarStagePeer)
            }

            InboundMeetingEventType.WEB_SOCKET_STOPPED_PRESENTING -> {
                handleStoppedPresenting()
            }

            InboundMeetingEventType.WEB_SOCKET_REQUEST_TO_JOIN_STAGE_PEER_ADDED -> {
                requestToJoinPeerAdded(payloadModel as WebSocketWebinarRequestToJoinPeerAdded)
            }

            else -> {

            }
        }
    }

    /**
     * Builds "<roomNodeLink>?k1=v1&k2=v2..." from five fixed keys; only meetingName is
     * URL-encoded, and a null value is appended as the text "null".
     */
    private fun getRoomSocketLinkQueryParams(
        roomNodeLink: String,
        peerId: String?,
        meetingName: String?,
        authToken: String?
    ): String {
        // Starts from the link as given, so a link that already holds a query string gets a second
        // "?".
        val fullURL = StringBuilder(roomNodeLink)

        // HashMap iteration order is not insertion order, so the key order in the built address is
        // not the order of the puts below.
        val queryMap = HashMap<String, String?>()
        queryMap["roomURL"] =
            controllerContainer.platformUtilsProvider.platformUtils.getUrlEncodedString(meetingName)
        queryMap["peerId"] = peerId
        queryMap["authToken"] = authToken
        queryMap["version"] = version
        queryMap["EIO"] = "4"

        // Copies every entry of queryMap into a fresh map, which the loop below reads.
        val map = HashMap<String, String?>()
        queryMap.entries.forEach { map[it.key] = it.value }

        // Always true here, since five keys are always put; "?" is therefore always appended.
        if (map.isNotEmpty()) {
            fullURL.append("?")
            // With five keys the indices run 0 to 4, and "&" follows indices 0 to 3, giving four
            // separators and none at the end.
            for ((index, key) in map.keys.withIndex()) {
                fullURL.append(key).append("=").append(map[key])
                if (index < map.keys.size - 1) {
                    fullURL.append("&")
                }
            }
        }
        return fullURL.toString()
    }

    private fun handleWaitlistPeerClosed(webSocketWaitlistPeerClosed: WebSocketWaitlistPeerClosed) {
        controllerContainer.participantController.onWaitlistPeerClosed(
            waitlistPeerClosedModel = webSocketWaitlistPeerClosed
        )
    }

    private fun handleWaitlistPeerRejected(webSocketWaitlistPeerRejected: WebSocketWaitlistPeerRejected) {
        controllerContainer.participantController.onWaitlistPeerRejected(
            peerRejectedModel = webSocketWaitlistPeerRejected
        )
    }

    private fun handleWaitlistPeerAccepted(webSocketWaitlistPeerAccepted: WebSocketWaitlistPeerAccepted) {
        controllerContainer.participantController.onWaitlistPeerAccepted(
            peerAcceptedModel = webSocketWaitlistPeerAccepted
        )
    }

    private fun handleWaitlistPeerAdded(webSocketWaitlistPeerAdded: WebSocketWaitlistPeerAdded) {
        controllerContainer.participantController.onWaitlistPeerAdded(webSocketWaitlistPeerAdded)
    }

    private fun handlePoll(webSocketPollModel: WebSocketPollModel) {
        // Unwraps the single poll and handles it the same way as each entry of a polls list.
        handleSocketPoll(webSocketPollModel.poll)
    }

    private fun handleMuteAllVideo() {
        controllerContainer.selfController.disableVideo()
    }

    private fun handleMuteAllAudio() {
        controllerContainer.selfController.disableAudio()
    }

    private fun handleSocketPoll(webSocketPoll: WebSocketPoll) {
        // Every poll, whether from a single-poll or a polls message, reaches the polls controller
        // as a new poll.
        controllerContainer.pollsController.onNewPoll(
            pollMessage = webSocketPoll,
        )
    }

    private fun handleChatMessages(webSocketChatMessagesModel: WebSocketChatMessagesModel) {
        // Forwards the whole batch in one call, while handleChatMessage forwards one message at a
        // time.
        controllerContainer.chatController.handleChatMessages(
            messages = webSocketChatMessagesModel
        )
    }

    private fun handleChatMessage(webSocketChatMessage: WebSocketChatMessage) {
        controllerContainer.chatController.handleNewChatMessage(
            message = webSocketChatMessage
        )
    }

    private fun handlePolls(webSocketPollsModel: WebSocketPollsModel) {
        // A null polls map handles nothing; otherwise each value is forwarded in the map's
        // iteration order.
        webSocketPollsModel.polls?.values?.forEach {
            handleSocketPoll(it)
        }
    }

    private fun handlePeerLeft(webSocketPeerLeftModel: WebSocketPeerLeftModel) {
        controllerContainer.participantController.onPeerLeft(
            peerLeft = webSocketPeerLeftModel
        )
    }

    private fun handleCloseConsumer(payloadModel: WebSocketConsumerClosedModel) {
        // A closed consumer updates the participant's video state and is also released in
        // mediaSoupUtils, while a paused one only updates the video state.
        controllerContainer.participantController.onParticipantVideoMuted(
            consumerClosedModel = payloadModel
        )
        controllerContainer.platformUtilsProvider.mediaSoupUtils.handleCloseConsumer(
            payload = payloadModel
        )
    }

    private fun handlePauseConsumer(payloadModel: WebSocketConsumerClosedModel) {
        controllerContainer.participantController.onParticipantVideoMuted(
            consumerClosedModel = payloadModel
        )
    }

    /**
     * Counterpart of handlePauseConsumer; only the participant's video state is changed.
     */
    private fun handleResumeConsumer(payloadModel: WebSocketConsumerResumedModel) {
        controllerContainer.participantController.onParticipantVideoUnmuted(
            consumerResumedModel = payloadModel
        )
    }

    private fun handlePeerJoined(meetingPeerUser: WebSocketMeetingPeerUser) {
        controllerContainer.participantController.onPeerJoined(peerJoined = meetingPeerUser)
    }

    private fun handleSelectedPeers(webSocketSelectedPeersModel: WebSocketSelectedPeersModel) {
        controllerContainer.participantController.onSelectedPeers(selectedPeers = webSocketSelectedPeersModel)
    }

    private fun handleConnectTransport(
        payloadModel: WebSocketConnectTransportModel,
        onAckSent: () -> Unit
    ) {
        println("DyteMobileClient | SocketController handleConnectTransport ")
        // When the payload has no id the method returns here, so connectTransport is not called
        // and onAckSent is never invoked; a missing producing flag counts as false.
        controllerContainer.platformUtilsProvider.mediaSoupUtils.connectTransport(
            id = payloadModel.id ?: return,
            isProducer = payloadModel.producing ?: false,
            onAckSent = onAckSent
        )
    }

    private fun handleNewConsumer(
        webSocketConsumerModel: WebSocketConsumerModel,
        onAckSent: () -> Unit
    ) {
        // The media controller records the consumer first; mediaSoupUtils then handles it and
        // receives the acknowledgement callback.
        controllerContainer.mediaSoupController.onNewConsumer(consumerModel = webSocketConsumerModel)
        controllerContainer.platformUtilsProvider.mediaSoupUtils.handleNewConsumer(
            payload = webSocketConsumerModel,
            onAckSent = onAckSent
        )
    }

    private fun handlePeerMuted(payloadModel: WebSocketPeerMuteModel) {
        // A mute message that names this client's own peer id changes the local audio state; for
        // any other id the participant list is updated.
        if (payloadModel.peerId == controllerContainer.metaController.peerId) {
            controllerContainer.selfController.onAudioDisabled()
        } else {
            controllerContainer.participantController.onPeerAudioMuted(
                peerMute = payloadModel
            )
        }
    }

    private fun handlePeerUnMuted(payloadModel: WebSocketPeerMuteModel) {
        // Same routing as handlePeerMuted, for unmute.
        if (payloadModel.peerId == controllerContainer.metaController.peerId) {
            controllerContainer.selfController.onAudioEnabled()
        } else {
            controllerContainer.participantController.onPeerAudioUnmuted(
                peerMute = payloadModel
            )
        }
    }

    private fun handleProducerConnect(payloadModel: WebSocketProducerConnectModel) {
        // requireNotNull throws IllegalArgumentException on a missing producer id; when the call
        // comes from the socket listener, that is ignored there.
        controllerContainer.selfController.onVideoEnabled(videoProducerId = requireNotNull(payloadModel.id))
    }

    private fun handleProducerClosed(payloadModel: WebSocketProducerClosedModel) {
        // The payload is not read; any producer-closed message turns the local video state off.
        controllerContainer.selfController.onVideoDisabled()
    }

    private fun handlePluginEnabled(payloadModel: WebSocketPluginEnabled) {
        controllerContainer.pluginsController.onEnablePlugin(payloadModel)
    }

    private fun handlePluginDisabled(payloadModel: WebSocketPluginDisabled) {
        controllerContainer.pluginsController.onDisablePlugin(payloadModel)
    }

    private fun handlePluginEvent(eventType: String, payloadModel: WebSocketPluginEvent) {
        // eventType is the enum's type string chosen in handleEvent, so both plugin event kinds
        // share this path.
        controllerContainer.pluginsController.onPluginSocketEvent(eventType, payloadModel)
    }

}
