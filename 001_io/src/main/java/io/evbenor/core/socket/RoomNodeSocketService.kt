/*
 * Owns the socket connection to the meeting's room node. init builds the connection URL and option
 * map from the meta controller's meeting id, peer id and auth token, and createSocket wires socket
 * life-cycle events into SocketEventManager. Outbound calls wrap an event type and payload into
 * one JSON object and emit it under the SEND_MESSAGE event name, mostly inside serialScope, then
 * wait for the server's acknowledgement. Inbound server-simple-message packets are parsed, handed
 * to registered listeners, then routed by handleEvent to the chat, waitlist, self and media
 * controllers. init or refreshUrl must run before connect or any send, since socket is lateinit.
 */
package io.evbenor.core.socket

import io.evbenor.core.ControllerScopeProvider
import io.evbenor.core.DyteError
import io.evbenor.core.Result
import io.evbenor.core.SocketErrorCode
import io.evbenor.core.controllers.IControllerContainer
import io.evbenor.core.controllers.ISocketController
import io.evbenor.core.platform.IDyteMediaSoupUtils
import io.evbenor.core.network.info.MeetingSessionInfo
import io.evbenor.core.observability.DyteLogger
import io.evbenor.core.socket.events.InboundMeetingEventType
import io.evbenor.core.socket.events.OutboundMeetingEventType
import io.evbenor.core.socket.events.payloadmodel.BasePayloadModel
import io.evbenor.core.socket.events.payloadmodel.OutboundMeetingEvents
import io.evbenor.core.socket.events.payloadmodel.inbound.WebSocketChatMessage
import io.evbenor.core.socket.events.payloadmodel.inbound.WebSocketChatMessagesModel
import io.evbenor.core.socket.events.payloadmodel.inbound.WebSocketConsumerClosedModel
import io.evbenor.core.socket.events.payloadmodel.inbound.WebSocketConsumerModel
import io.evbenor.core.socket.events.payloadmodel.inbound.WebSocketMeetingPeerUser
import io.evbenor.core.socket.events.payloadmodel.inbound.WebSocketWaitlistPeerAccepted
import io.evbenor.core.socket.events.payloadmodel.inbound.WebSocketWaitlistPeerAdded
import io.evbenor.core.socket.events.payloadmodel.inbound.WebSocketWaitlistPeerClosed
import io.evbenor.core.socket.events.payloadmodel.inbound.WebSocketWaitlistPeerRejected
import io.evbenor.socketio.ExternalLogger
import io.evbenor.socketio.Logger
import io.evbenor.socketio.engine.asString
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.newSingleThreadContext
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/**
 * Query keys used both in the URL built by getRoomSocketLinkQueryParams and in the option map
 * given to SocketOptions; QUERY_PARAM_ROOM_URL carries the meeting id.
 */
private const val QUERY_PARAM_ROOM_URL = "roomURL"

private const val QUERY_PARAM_PEER_ID = "peerId"

private const val QUERY_PARAM_AUTH_TOKEN = "authToken"

private const val QUERY_PARAM_VERSION = "version"

/**
 * Sent as the version value in both the URL query and the option map.
 */
private const val VERSION = "0.5.0"

class RoomNodeSocketService(
    val controllerContainer: IControllerContainer
) : ControllerScopeProvider(), IRoomNodeSocketService, ISocketController {

    /**
     * Set by the manager's reconnect event and cleared by the next connect event, which uses it
     * only to choose which line to log.
     */
    private var isSocketInReconnectState = false
    /**
     * Replaced by every createSocket call; reading it before init or refreshUrl throws
     * UninitializedPropertyAccessException, which is why disconnect checks isInitialized.
     */
    private lateinit var socket: Socket

    /**
     * Base link stored by init and reused by refreshUrl, so calling refreshUrl before init throws.
     */
    private lateinit var roomNodeUrl: String

    /**
     * Once handleKicked sets it, createSocket's handler drops every inbound server message;
     * nothing in this class sets it back to false.
     */
    private var isKicked = false

    /**
     * Separate single-thread context for inbound message handling and host-triggered mutes, kept
     * apart from the serialScope that outbound calls use.
     */
    private var socketSerialScope: CoroutineScope = CoroutineScope(newSingleThreadContext("SocketSerialScope"))

    /**
     * A single manager shared by every socket this service creates, so registered listeners stay
     * in place across refreshUrl.
     */
    internal val socketEventManager: SocketEventManager = SocketEventManager()

    /**
     * Runs on serialScope: stores the title and base link, builds the socket, then routes the
     * socket library's logging into DyteLogger. It does not connect, and it reads the peer id and
     * token from the meta controller at the moment it runs.
     */
    suspend fun init(meetingSessionData: MeetingSessionInfo) {
        DyteLogger.debug("RoomNodeSocketService::init::")
        withContext(serialScope.coroutineContext) {
            controllerContainer.metaController.meetingTitle = meetingSessionData.title
            roomNodeUrl = meetingSessionData.roomNodeLink
            // The same four values go into both the URL query and params; only the URL copy has
            // the meeting id URL-encoded.
            val roomNodeLink = getRoomSocketLinkQueryParams(
                roomNodeLink = roomNodeUrl,
                peerId = controllerContainer.metaController.peerId,
                meetingName = controllerContainer.metaController.meetingId,
                authToken = controllerContainer.metaController.authToken,
            )
            val params = hashMapOf(
                QUERY_PARAM_ROOM_URL to controllerContainer.metaController.meetingId,
                QUERY_PARAM_PEER_ID to controllerContainer.metaController.peerId,
                QUERY_PARAM_AUTH_TOKEN to controllerContainer.metaController.authToken,
                QUERY_PARAM_VERSION to VERSION
            )
            // createSocket already assigns socket itself, so this assignment stores the same
            // instance again.
            socket = createSocket(roomNodeLink, params)

            // Forwards the socket library's log messages into DyteLogger, passing the cause along
            // whenever one is given.
            Logger.setExternalLogger(object : ExternalLogger {
                override fun debug(message: String) {
                    DyteLogger.debug(message)
                }

                override fun error(message: String, cause: Throwable?) {
                    cause?.let {
                        DyteLogger.debug(message, cause)
                    } ?: run {
                        DyteLogger.debug(message)
                    }
                }

                override fun info(message: String) {
                    DyteLogger.info(message)
                }

                override fun warn(message: String, cause: Throwable?) {
                    cause?.let {
                        DyteLogger.warn(message, cause)
                    } ?: run {
                        DyteLogger.warn(message)
                    }
                }

            })
        }
    }

    /**
     * Skips the call when the socket is already connected, so repeated connect calls do not reopen
     * it; throws if no socket has been built yet.
     */
    override suspend fun connect() {
        withContext(serialScope.coroutineContext) {
            if (!socket.isConnected) {
                socket.connect()
            }
        }
    }

    /**
     * Wraps the type and payload through createEventData and waits on emitAck; a null
     * acknowledgement throws an exception naming the event type. For example, type T with payload
     * P is sent as the text of {type: T, payload: P}.
     */
    override suspend fun sendMessage(
        outboundMeetingEventType: OutboundMeetingEventType,
        payload: JsonElement?
    ): String {
        return withContext(serialScope.coroutineContext) {
            val message = createEventData(outboundMeetingEventType, payload)
            socket.emitAck(
                eventName = OutboundMeetingEvents.SEND_MESSAGE.eventName,
                message.toString()
            )
                ?: throw Exception("Room node response for ${outboundMeetingEventType.type} is null")
        }
    }

    /**
     * Variant without an event type: only the payload key is sent, and a null acknowledgement is
     * returned as null instead of throwing.
     */
    override suspend fun sendMessage(payload: JsonElement?): String? {
        return withContext(serialScope.coroutineContext) {
            socket.emitAck(
                eventName = OutboundMeetingEvents.SEND_MESSAGE.eventName,
                createEventData(null, payload).toString()
            )
        }
    }

    /**
     * Sends through sendMessage, parses the reply text with socketMessageResponseParser and
     * returns its payload. Exceptions from either step reach the caller. The cast to T is
     * unchecked because T is erased, so a wrong T only fails where the caller uses the value.
     */
    override suspend fun <T> sendMessageParsed(
        outboundMeetingEventType: OutboundMeetingEventType,
        payload: JsonElement?
    ): T {
        val socketResponse = sendMessage(outboundMeetingEventType, payload)
        val response = controllerContainer.socketMessageResponseParser.parseResponse(socketResponse)
        return response.payload as T
    }

    /**
     * Performs the same send as sendMessage but returns failures as a Result instead of throwing.
     */
    override suspend fun sendPacket(
        outboundMeetingEventType: OutboundMeetingEventType,
        payload: JsonElement?
    ): Result<String, DyteError> {
        return withContext(serialScope.coroutineContext) {
            val message = createEventData(outboundMeetingEventType, payload)
            val response = socket.emitAck(
                eventName = OutboundMeetingEvents.SEND_MESSAGE.eventName,
                message.toString()
            )
            // A null reply maps to Get_Socket_Response_Is_Null and the exact string NO ACK maps to
            // Get_Socket_Response_Timeout; any other reply text becomes a Success carrying it.
            when (response) {
                null -> {
                    return@withContext Result.Failure(
                        DyteError(
                            SocketErrorCode.Get_Socket_Response_Is_Null,
                            "Expected response from server is Null"
                        )
                    )
                }
                "NO ACK" -> {
                    return@withContext Result.Failure(
                        DyteError(
                            SocketErrorCode.Get_Socket_Response_Timeout,
                            "Server is not responding in within given time limit"
                        )
                    )
                }
                else -> {
                    return@withContext Result.Success(response)
                }
            }
        }
    }

    /**
     * Fire-and-forget: launches on serialScope and returns before anything is sent, using
     * emitAckAsync, so no reply or error reaches the caller.
     */
    override suspend fun sendMessageAsync(
        outboundMeetingEventType: OutboundMeetingEventType,
        payload: JsonElement?
    ) {
        serialScope.launch {
            val message = createEventData(outboundMeetingEventType, payload)
            socket.emitAckAsync(eventName = OutboundMeetingEvents.SEND_MESSAGE.eventName, message.toString())
        }
    }

    /**
     * Sends the given object exactly as is, without the type and payload wrapping, and throws when
     * the acknowledgement is null.
     */
    override suspend fun sendMessageSyncGeneric(
        payload: JsonObject
    ): String {
        return withContext(serialScope.coroutineContext) {
            socket.emitAck(
                eventName = OutboundMeetingEvents.SEND_MESSAGE.eventName,
                payload.toString()
            )
                ?: throw Exception("Room node response is null")
        }
    }

    /**
     * Registration first hops to serialScope, then SocketEventManager launches again on its own
     * scope, so it takes effect later; an event submitted before that point does not reach this
     * listener.
     */
    override fun addConnectionListener(listener: SocketConnectionEventListener) {
        serialScope.launch {
            socketEventManager.addConnectionEventListener(listener)
        }
    }

    /**
     * Removal is deferred the same way, so the listener can still receive events that were queued
     * ahead of it.
     */
    override fun removeConnectionListener(listener: SocketConnectionEventListener) {
        serialScope.launch {
            socketEventManager.removeConnectionEventListener(listener)
        }
    }

    override fun addMessageEventListener(
        event: InboundMeetingEventType,
        listener: SocketMessageEventListener
    ) {
        serialScope.launch {
            socketEventManager.addMessageEventListener(event, listener)
        }
    }

    override fun removeMessageEventListener(
        event: InboundMeetingEventType,
        listener: SocketMessageEventListener
    ) {
        serialScope.launch {
            socketEventManager.removeMessageEventListener(event, listener)
        }
    }

    /**
     * Unlike the add and remove calls, this does not hop to serialScope first; SocketEventManager
     * still applies it on its own scope.
     */
    override fun clear() {
        socketEventManager.clear()
    }

    /**
     * Rebuilds the URL and options for a new peer id and replaces socket through createSocket,
     * reusing the stored base link, meeting id and token. It neither disconnects the previous
     * socket nor connects the new one, and unlike init it does not run on serialScope.
     */
    override fun refreshUrl(peerId: String) {
        val roomNodeLink = getRoomSocketLinkQueryParams(
            roomNodeLink = roomNodeUrl,
            peerId = peerId,
            meetingName = controllerContainer.metaController.meetingId,
            authToken = controllerContainer.metaController.authToken
        )
        // Same option map as init plus an EIO entry, which init does not send.
        val params = hashMapOf(
            QUERY_PARAM_ROOM_URL to controllerContainer.metaController.meetingId,
            QUERY_PARAM_PEER_ID to peerId,
            QUERY_PARAM_AUTH_TOKEN to controllerContainer.metaController.authToken,
            QUERY_PARAM_VERSION to VERSION,
            "EIO" to "4"
        )

        socket = createSocket(roomNodeLink, params)
    }

    /**
     * Does nothing when no socket has been built yet.
     */
    override fun disconnect() {
        if (::socket.isInitialized) {
            socket.disconnect()
        }
    }

    /**
     * Routes a parsed inbound event to the controller that owns it. Each branch casts payloadModel
     * to that event's model, so a null or mismatched payload throws, and createSocket's handler
     * swallows that exception. Only the new-consumer branch ever calls onDone, and event types not
     * listed are ignored.
     */
    internal fun handleEvent(
        inboundMeetingEventType: InboundMeetingEventType,
        payloadModel: BasePayloadModel?,
        onDone: OnDone?
    ) {
        when (inboundMeetingEventType) {
            InboundMeetingEventType.WEB_SOCKET_NEW_CONSUMER -> {
                handleNewConsumer(payloadModel as WebSocketConsumerModel, onDone);
            }
            InboundMeetingEventType.WEB_SOCKET_CLOSE_CONSUMER -> {
                handleCloseConsumer(payloadModel as WebSocketConsumerClosedModel)
            }
            InboundMeetingEventType.WEB_SOCKET_KICKED -> {
                handleKicked()
            }
            InboundMeetingEventType.WEB_SOCKET_ON_CHAT_MESSAGE -> {
                controllerContainer.chatController.handleNewChatMessage(payloadModel as WebSocketChatMessage)
            }
            InboundMeetingEventType.WEB_SOCKET_ON_CHAT_MESSAGES -> {
                controllerContainer.chatController.handleChatMessages(payloadModel as WebSocketChatMessagesModel)
            }
            // The participant controller listens for peer joins, leaves and mutes itself.
            InboundMeetingEventType.WEB_SOCKET_PEER_JOINED -> {
                controllerContainer.waitlistController.onPeerJoined(payloadModel as WebSocketMeetingPeerUser)
            }
            // A host's mute of this peer, alone or with everyone, is carried out as its own mute.
            InboundMeetingEventType.WEB_SOCKET_DISABLE_AUDIO, InboundMeetingEventType.WEB_SOCKET_MUTE_ALL_AUDIO -> {
                // Launched as a separate coroutine on socketSerialScope, so handleEvent returns
                // without waiting for the mute to finish.
                socketSerialScope.launch { controllerContainer.selfController.disableAudio() }
            }
            InboundMeetingEventType.WEB_SOCKET_DISABLE_VIDEO, InboundMeetingEventType.WEB_SOCKET_MUTE_ALL_VIDEO -> {
                socketSerialScope.launch { controllerContainer.selfController.disableVideo() }
            }
            InboundMeetingEventType.WEB_SOCKET_WAITLIST_PEER_ADDED -> {
                controllerContainer.waitlistController.onWaitlistPeerAdded(payloadModel as WebSocketWaitlistPeerAdded)
            }
            InboundMeetingEventType.WEB_SOCKET_WAITLIST_PEER_ACCEPTED -> {
                controllerContainer.waitlistController.onWaitlistPeerAccepted(payloadModel as WebSocketWaitlistPeerAccepted)
            }
            InboundMeetingEventType.WEB_SOCKET_WAITLIST_PEER_REJECTED -> {
                controllerContainer.waitlistController.onWaitlistPeerRejected(payloadModel as WebSocketWaitlistPeerRejected)
            }
            InboundMeetingEventType.WEB_SOCKET_WAITLIST_PEER_CLOSED -> {
                controllerContainer.waitlistController.onWaitlistPeerClosed(payloadModel as WebSocketWaitlistPeerClosed)
            }
            else -> {}
        }
    }

    /**
     * isKicked is set before selfController is told, so messages arriving from this point on are
     * already dropped.
     */
    private fun handleKicked() {
        isKicked = true
        controllerContainer.selfController.onRemovedFromMeeting()
    }

    /**
     * Builds the envelope sent to the server. Each key appears only when its value is non-null, so
     * a null type gives just {payload: P} and two nulls give an empty object.
     */
    private fun createEventData(type: OutboundMeetingEventType?, payload: JsonElement?): JsonObject {
        val mapper = hashMapOf<String, JsonElement>()
        type?.type?.let { mapper["type"] = JsonPrimitive(it) }
        payload?.let { mapper["payload"] = it }
        return JsonObject(mapper)
    }

    /**
     * Builds the socket URL by appending four query parameters to roomNodeLink, with the meeting
     * name URL-encoded through the platform utils. Because params is a HashMap, the order of the
     * parameters follows hash order, not the order written here.
     */
    private fun getRoomSocketLinkQueryParams(
        roomNodeLink: String,
        peerId: String,
        meetingName: String,
        authToken: String
    ): String {
        val params = hashMapOf(
            QUERY_PARAM_ROOM_URL to controllerContainer.platformUtilsProvider.platformUtils.getUrlEncodedString(meetingName),
            QUERY_PARAM_PEER_ID to peerId,
            QUERY_PARAM_AUTH_TOKEN to authToken,
            QUERY_PARAM_VERSION to VERSION
        )

        // qMap is a plain copy of params and always holds four entries, so the question-mark
        // branch is always taken.
        val qMap: MutableMap<String, String> = hashMapOf()
        params.forEach {
            qMap[it.key] = it.value
        }
        val urlBuilder = StringBuilder(roomNodeLink)

        if (qMap.isNotEmpty()) {
            urlBuilder.append("?")
            // Separators go only between entries: with four keys an ampersand follows indices 0, 1
            // and 2 but not 3, giving base?k1=v1&k2=v2&k3=v3&k4=v4.
            qMap.keys.forEachIndexed { index, it: String ->
                urlBuilder.append(it).append("=").append(qMap[it])

                if (index < qMap.keys.size - 1) {
                    urlBuilder.append("&")
                }
            }
        }
        return urlBuilder.toString()
    }

    /**
     * Does nothing when sfuUtils is not an IDyteMediaSoupUtils.
     */
    private fun handleCloseConsumer(payloadModel: WebSocketConsumerClosedModel) {
        (controllerContainer.sfuUtils as? IDyteMediaSoupUtils)?.handleCloseConsumer(payloadModel)
    }

    /**
     * Tells mediaSoupController about the consumer first, then lets the media soup utils set it
     * up. onDone fires only from that completion callback, so with any other sfuUtils it is never
     * invoked.
     */
    private fun handleNewConsumer(
        webSocketConsumerModel: WebSocketConsumerModel,
        onDone: OnDone?
    ) {
        controllerContainer.mediaSoupController.onNewConsumer(webSocketConsumerModel)
        (controllerContainer.sfuUtils as? IDyteMediaSoupUtils)?.handleNewConsumer(webSocketConsumerModel) {
            onDone?.invoke("")
        }
    }


    /**
     * Creates the socket, stores it in the socket field and registers every handler before
     * returning; nothing here connects it. All connection events flow into the shared
     * socketEventManager, so listeners hear about connects, disconnects, reconnects and reconnect
     * attempts from whichever socket instance raised them.
     */
    private fun createSocket(roomNodeLink: String, params: Map<String, String>): Socket {
        socket = Socket(roomNodeLink, SocketOptions(params))
        val sc = socket.getSocketIo()
        sc.on("connect") {
            // The flag only chooses the log line; Connected is submitted either way.
            if (isSocketInReconnectState) {
                DyteLogger.info("SocketController | Socket Reconnected")
                isSocketInReconnectState = false
            } else {
                DyteLogger.info("SocketController | Socket Connected")
            }
            socketEventManager.submitConnectionEvent(
                SocketConnectionEvent.Connected
            )
        }
        // Casts the handler argument to String as the reason and always reports code 1000.
        sc.on("disconnect") {
            DyteLogger.info("SocketController | Socket Disconnected")
            socketEventManager.submitConnectionEvent(
                SocketConnectionEvent.Disconnected(code = 1000, reason = it as String)
            )
        }
        // Errors are only logged; no connection event is submitted for them.
        sc.on("error") {
            val errorMessage = (if (it is Exception) it.message else "Socket error") ?: "Socket error"
            DyteLogger.info("SocketController | Socket Connection error -> $errorMessage")
        }
        // This handler and the next are registered on the manager returned by getIo, not on the
        // socket itself.
        sc.getIo().on("reconnect") {
            DyteLogger.info("SocketController | Socket Reconnecting")
            isSocketInReconnectState = true
            socketEventManager.submitConnectionEvent(
                SocketConnectionEvent.Reconnected
            )
        }
        // Each attempt is reported as ReconnectionAttemptFailed, carrying the handler argument
        // cast to Int.
        sc.getIo().on("reconnect_attempt") {
            DyteLogger.info("SocketController | Socket Reconnection attempt -> $it")
            socketEventManager.submitConnectionEvent(
                SocketConnectionEvent.ReconnectionAttemptFailed(it as Int)
            )
        }
        // These handlers have empty bodies, so nothing happens when these events fire.
        sc.on("ping") {}
        sc.on("pong") {}
        sc.on("message") {}

        // Inbound meeting messages run on socketSerialScope's single thread in the order they were
        // launched. The first element of response is read as the message text, and a null text is
        // skipped. The parsed event goes to listeners through socketEventManager before
        // handleEvent routes it, with done passed along for acknowledgement.
        sc.onEvent("event://server-simple-message") { response, done ->
            if (!isKicked) {
                socketSerialScope.launch {
                    try {
                        // An empty response makes first() throw, and the catch below absorbs that
                        // exception.
                        val searchEvent = response.first().asString()
                        searchEvent?.let {
                            val parsedResponse = controllerContainer.socketMessageResponseParser.parseResponse(it)
                            // submitMessageEvent only queues the dispatch on the manager's own
                            // scope, so listeners may run after or alongside handleEvent.
                            socketEventManager.submitMessageEvent(parsedResponse)
                            handleEvent(parsedResponse.eventType, parsedResponse.payload, done)
                        }
                    } catch (e: Exception) {
                        // errors while handling an incoming message are ignored
                    }
                }
            }
        }
        return socket
    }
}
