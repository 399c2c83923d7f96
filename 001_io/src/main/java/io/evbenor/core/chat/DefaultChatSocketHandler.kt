/*
 * Routes a meeting's chat reads, sends and live updates to one of two transports, chosen by
 * comparing chatSocketServer with a constant. One transport is the SocketService, which uses
 * protobuf requests and responses. The other is the room-node socket, which uses JSON objects and
 * parsed inbound events. On both transports, fetched wire messages are mapped into
 * SocketChatMessage one at a time, and any message that fails to map is logged and dropped. Live
 * incoming messages exist only on the SocketService path: setOnMessageListener stores the callback
 * and subscribes one shared listener field, which decodes pushed room messages until
 * removeOnMessageListener unsubscribes it.
 */
package io.evbenor.core.chat

import io.evbenor.core.controllers.IMetaController
import io.evbenor.core.controllers.ISocketController
import io.evbenor.core.observability.ILoggerController
import io.evbenor.core.platform.IDytePlatformUtilsProvider
import io.evbenor.core.socket.ISocketMessageResponseParser
import io.evbenor.core.socket.events.OutboundMeetingEventType
import io.evbenor.core.socket.events.payloadmodel.InboundMeetingEvent
import io.evbenor.core.socket.events.payloadmodel.inbound.WebSocketChatMessage
import io.evbenor.core.socket.events.payloadmodel.inbound.WebSocketChatMessagesModel
import io.evbenor.core.socket.socketservice.SocketService
import io.evbenor.core.socket.socketservice.SocketServiceEventListener
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import socket.chat.ChatMessage
import socket.chat.GetChatMessagesResponse
import socket.chat.SendChatMessageToRoomRequest
import socket.chat.SendChatMessageToRoomResponse

/**
 * Every public method compares chatSocketServer to MEETING_SOCKET_SOCKET_SERVICE, so any other
 * value takes the room-node path, including MEETING_SOCKET_ROOM_NODE or an unrecognised string.
 */
internal class DefaultChatSocketHandler(
    private val chatSocketServer: String,
    private val roomNodeSocket: ISocketController,
    private val socketService: SocketService,
    private val metaController: IMetaController,
    private val loggerController: ILoggerController,
    private val platformUtilsProvider: IDytePlatformUtilsProvider,
    private val socketIoMessageResponseParser: ISocketMessageResponseParser,
) : ChatSocketHandler {
    companion object {
        const val MEETING_SOCKET_SOCKET_SERVICE = "socket-service"
        const val MEETING_SOCKET_ROOM_NODE = "room-node"

        private const val PAYLOAD_KEY_USER_ID = "userId"
        private const val PAYLOAD_KEY_DISPLAY_NAME = "displayName"
        private const val PAYLOAD_KEY_MESSAGE_TYPE = "type"
        private const val PAYLOAD_KEY_LINK = "link"
        private const val PAYLOAD_KEY_FILE_NAME = "name"
        private const val PAYLOAD_KEY_FILE_SIZE = "size"
        private const val PAYLOAD_KEY_TIME = "time"
        private const val PAYLOAD_KEY_MESSAGE = "message"
    }

    /**
     * A null value means pushed room messages are still decoded and mapped, but then discarded.
     */
    private var onMessageListener: ChatSocketHandler.OnMessageListener? = null

    /**
     * This is kept as a single field so that the same reference passed to subscribe can later be
     * passed to unsubscribe. The event id and event code are ignored, and a null payload is
     * skipped.
     */
    private val roomMessageEventListener = object : SocketServiceEventListener {
        override fun onEvent(event: Int, eventId: String?, payload: ByteArray?) {
            payload?.let {
                onSocketServiceMessageToRoom(payload)
            }
        }
    }

    /**
     * When the server is not the socket service, the listener is silently ignored, so no live
     * messages reach it. Each call subscribes the shared listener again.
     */
    override fun setOnMessageListener(listener: ChatSocketHandler.OnMessageListener) {
        if (chatSocketServer == MEETING_SOCKET_SOCKET_SERVICE) {
            onMessageListener = listener
            subscribeToSocketServiceChatEvents()
        }
    }

    /**
     * This unsubscribes whatever the server type is, and then clears the callback.
     */
    override fun removeOnMessageListener() {
        unSubscribeToSocketServiceChatEvents()
        onMessageListener = null
    }

    override suspend fun getChatMessages(): List<SocketChatMessage> {
        return if (chatSocketServer == MEETING_SOCKET_SOCKET_SERVICE) {
            getChatMessagesViaSocketService()
        } else {
            getChatMessagesViaSocketIO()
        }
    }

    override suspend fun sendTextMessage(message: String) {
        if (chatSocketServer == MEETING_SOCKET_SOCKET_SERVICE) {
            sendTextMessageViaSocketService(message)
        } else {
            sendTextMessageViaSocketIO(message)
        }
    }

    override suspend fun sendImageMessage(imageUrl: String) {
        if (chatSocketServer == MEETING_SOCKET_SOCKET_SERVICE) {
            sendImageMessageViaSocketService(imageUrl)
        } else {
            sendImageMessageViaSocketIO(imageUrl)
        }
    }

    override suspend fun sendFileMessage(fileUrl: String, fileName: String, fileSize: Long) {
        if (chatSocketServer == MEETING_SOCKET_SOCKET_SERVICE) {
            sendFileMessageViaSocketService(fileUrl, fileName, fileSize)
        } else {
            sendFileMessageViaSocketIO(fileUrl, fileName, fileSize)
        }
    }

    /**
     * A null response throws. A failure to decode the whole response also propagates to the
     * caller. Failures on single messages are only logged, so the returned list can be shorter
     * than the server's list, or empty.
     */
    private suspend fun getChatMessagesViaSocketService(): List<SocketChatMessage> {
        val socketResponse = socketService.requestResponse(
            event = ChatSocketEvent.GET_MESSAGES.id,
            payload = null,
        ) ?: throw Exception("Failed to get messages from server")

        val getChatMessagesResponse = GetChatMessagesResponse.ADAPTER.decode(socketResponse)
        val socketChatMessages = mutableListOf<SocketChatMessage>()
        getChatMessagesResponse.messages.forEach { socketServiceChatMessage ->
            try {
                val socketChatMessage = fromSocketServiceChatMessage(socketServiceChatMessage)
                socketChatMessages.add(socketChatMessage)
            } catch (e: Exception) {
                loggerController.traceError("error in parsing chat socket message ${e.message}")
            }
        }
        return socketChatMessages.toList()
    }

    private suspend fun getChatMessagesViaSocketIO(): List<SocketChatMessage> {
        val chatMessagesResponse = roomNodeSocket.sendMessage(
            OutboundMeetingEventType.GET_CHAT_MESSAGES,
            null,
        )
        // This throws in three cases: requireNotNull throws IllegalArgumentException on a null
        // reply, the cast throws ClassCastException if the parsed payload is another model, and a
        // null messages list throws a plain Exception.
        val parsedResponse: InboundMeetingEvent = socketIoMessageResponseParser.parseResponse(requireNotNull(chatMessagesResponse))
        val chatMessages = parsedResponse.payload as WebSocketChatMessagesModel
        val messages = chatMessages.messages ?: throw Exception("Failed to get messages from server")
        val socketChatMessages = mutableListOf<SocketChatMessage>()
        messages.forEach { socketIoChatMessage ->
            try {
                val socketChatMessage = fromSocketIoChatMessage(socketIoChatMessage)
                socketChatMessages.add(socketChatMessage)
            } catch (e: Exception) {
                loggerController.traceError("error in parsing chat socket message ${e.message}")
            }
        }
        return socketChatMessages.toList()
    }

    /**
     * Text and image messages share one request shape: the type code plus a single string, which
     * is the text or the image URL.
     */
    private suspend fun sendTextMessageViaSocketService(message: String) {
        sendMessageToRoomViaSocketService(
            SocketChatMessage.MessageType.TEXT.type,
            message,
        )
    }

    private suspend fun sendImageMessageViaSocketService(imageUrl: String) {
        sendMessageToRoomViaSocketService(
            SocketChatMessage.MessageType.IMAGE.type,
            imageUrl,
        )
    }

    private suspend fun sendFileMessageViaSocketService(fileUrl: String, fileName: String, fileSize: Long) {
        val message = SocketServiceFileMessage(
            fileUrl,
            fileName,
            fileSize,
        )
        sendMessageToRoomViaSocketService(
            SocketChatMessage.MessageType.FILE.type,
            Json.encodeToString(message),
        )
    }

    /**
     * messageType is the integer type code from SocketChatMessage.MessageType. The request is
     * protobuf-encoded through its ADAPTER before it is sent.
     */
    private suspend fun sendMessageToRoomViaSocketService(messageType: Int, message: String) {
        val sendChatMessageToRoomRequest = SendChatMessageToRoomRequest(
            messageType,
            message,
        )
        socketService.send(
            ChatSocketEvent.SEND_MESSAGE_TO_ROOM.id,
            SendChatMessageToRoomRequest.ADAPTER.encode(sendChatMessageToRoomRequest),
        )
    }

    /**
     * Room-node payloads carry the sender's peer id, display name and a client-side timestamp. The
     * socket-service request carries only the type and the content.
     */
    private suspend fun sendTextMessageViaSocketIO(message: String) {
        val messagePayload = buildJsonObject {
            put(PAYLOAD_KEY_USER_ID, metaController.peerId)
            put(PAYLOAD_KEY_DISPLAY_NAME, metaController.displayName)
            put(PAYLOAD_KEY_MESSAGE_TYPE, SocketChatMessage.MessageType.TEXT.type)
            put(PAYLOAD_KEY_MESSAGE, message)
            put(PAYLOAD_KEY_TIME, platformUtilsProvider.platformUtils.getCurrentTime())
        }
        sendMessageToRoomViaSocketIO(messagePayload)
    }

    private suspend fun sendImageMessageViaSocketIO(imageUrl: String) {
        val messagePayload = buildJsonObject {
            put(PAYLOAD_KEY_USER_ID, metaController.peerId)
            put(PAYLOAD_KEY_DISPLAY_NAME, metaController.displayName)
            put(PAYLOAD_KEY_MESSAGE_TYPE, SocketChatMessage.MessageType.IMAGE.type)
            // Image and file payloads put the URL under "link" instead of "message".
            put(PAYLOAD_KEY_LINK, imageUrl)
            put(PAYLOAD_KEY_TIME, platformUtilsProvider.platformUtils.getCurrentTime())
        }
        sendMessageToRoomViaSocketIO(messagePayload)
    }

    private suspend fun sendFileMessageViaSocketIO(fileUrl: String, fileName: String, fileSize: Long) {
        val messagePayload = buildJsonObject {
            put(PAYLOAD_KEY_USER_ID, metaController.peerId)
            put(PAYLOAD_KEY_DISPLAY_NAME, metaController.displayName)
            put(PAYLOAD_KEY_MESSAGE_TYPE, SocketChatMessage.MessageType.FILE.type)
            put(PAYLOAD_KEY_LINK, fileUrl)
            // Here file metadata is sent as separate top-level keys, not as a nested JSON string
            // as on the socket-service path.
            put(PAYLOAD_KEY_FILE_NAME, fileName)
            put(PAYLOAD_KEY_FILE_SIZE, fileSize)
            put(PAYLOAD_KEY_TIME, platformUtilsProvider.platformUtils.getCurrentTime())
        }
        sendMessageToRoomViaSocketIO(messagePayload)
    }

    /**
     * Every room-node send funnels through here with the
     * OutboundMeetingEventType.SEND_CHAT_MESSAGE event.
     */
    private suspend fun sendMessageToRoomViaSocketIO(messagePayload: JsonObject) {
        roomNodeSocket.sendMessageAsync(
            OutboundMeetingEventType.SEND_CHAT_MESSAGE,
            messagePayload,
        )
    }

    private fun subscribeToSocketServiceChatEvents() {
        subscribeToSendMessageToRoomEvent()
    }

    private fun unSubscribeToSocketServiceChatEvents() {
        unSubscribeToSendMessageToRoomEvent()
    }

    /**
     * Both the subscription and the removal use ChatSocketEvent.SEND_MESSAGE_TO_ROOM.id, the same
     * id used for outgoing sends.
     */
    private fun subscribeToSendMessageToRoomEvent() {
        socketService.subscribe(
            ChatSocketEvent.SEND_MESSAGE_TO_ROOM.id,
            roomMessageEventListener,
        )
    }

    private fun unSubscribeToSendMessageToRoomEvent() {
        socketService.unsubscribe(
            ChatSocketEvent.SEND_MESSAGE_TO_ROOM.id,
            roomMessageEventListener,
        )
    }

    /**
     * The catch block logs any decode or mapping error, so a malformed push never escapes into the
     * socket service's callback. A response with no message returns silently, and nothing is
     * delivered.
     */
    private fun onSocketServiceMessageToRoom(payload: ByteArray) {
        try {
            val sendChatMessageToRoomResponse = SendChatMessageToRoomResponse
                .ADAPTER.decode(payload)
            val message = sendChatMessageToRoomResponse.message ?: return
            val socketChatMessage = fromSocketServiceChatMessage(message)
            onMessageListener?.onMessageToRoom(socketChatMessage)
        } catch (e: Exception) {
            loggerController.traceError("error in parsing chat socket message ${e.message}")
        }
    }

    /**
     * This and the next method delegate to SocketChatMessageMapper. Exceptions it throws are
     * caught by the callers, which log them.
     */
    private fun fromSocketServiceChatMessage(message: ChatMessage): SocketChatMessage {
        return SocketChatMessageMapper.fromSocketServiceChatMessage(message)
    }

    private fun fromSocketIoChatMessage(socketIoChatMessage: WebSocketChatMessage): SocketChatMessage {
        return SocketChatMessageMapper.fromSocketIoChatMessage(socketIoChatMessage)
    }

    /**
     * This is serialised with kotlinx.serialization, so the three property names become the JSON
     * keys read by the receiving side.
     */
    @Serializable
    private data class SocketServiceFileMessage(val link: String, val name: String, val size: Long)
}
