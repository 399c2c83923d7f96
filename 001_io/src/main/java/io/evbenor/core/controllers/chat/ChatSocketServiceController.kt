/*
 * Connects chat to a socket service. History is fetched with a request-response call, and outgoing
 * text, image and file messages are encoded as room requests. Incoming room messages arrive
 * through a listener that is subscribed during construction. Every server ChatMessage, whether
 * loaded or pushed, is turned into a DyteChatMessage subclass by fromSocketServiceChatMessage,
 * based on payload_type. Pushed messages then go to handleMessage. File messages carry a JSON
 * string with link, name and size as their payload.
 */
package io.evbenor.core.controllers.chat

import io.evbenor.core.chat.socketservice.ChatSocketEvent
import io.evbenor.core.feat.DyteChatMessage
import io.evbenor.core.feat.DyteFileMessage
import io.evbenor.core.feat.DyteImageMessage
import io.evbenor.core.feat.DyteTextMessage
import io.evbenor.core.network.PresignedUrlApiService
import io.evbenor.core.observability.DyteLogger
import io.evbenor.core.platform.IDytePlatformUtilsProvider
import io.evbenor.core.socket.socketservice.SocketServiceEventListener
import io.evbenor.core.socket.socketservice.SockratesSocketService
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long
import socket.chat.ChatMessage
import socket.chat.GetChatMessagesResponse
import socket.chat.SendChatMessageToRoomRequest
import socket.chat.SendChatMessageToRoomResponse

internal class ChatSocketServiceController(
    private val platformUtilsProvider: IDytePlatformUtilsProvider,
    private val presignedUrlApiService: PresignedUrlApiService,
    private val canSendChatText: Boolean,
    private val canSendChatFile: Boolean,
    private val socketService: SockratesSocketService,
) : BaseChatController(
    platformUtilsProvider,
    presignedUrlApiService,
    canSendChatText,
    canSendChatFile,
) {

    // Must be initialized before setupEvents() subscribes it
    private val roomMessageEventListener = object : SocketServiceEventListener {
        // Only the payload is used, and events without one are dropped. The event code and eventId
        // are ignored because this listener is only subscribed to SEND_MESSAGE_TO_ROOM.
        override fun onEvent(event: Int, eventId: String?, payload: ByteArray?) {
            payload?.let {
                onSocketServiceMessageToRoom(it)
            }
        }
    }

    /**
     * Property initializers and init blocks run in declaration order, so roomMessageEventListener
     * already holds its object when setupEvents subscribes it here.
     */
    init {
        setupEvents()
    }

    /**
     * The JSON form of this class becomes the FILE payload string. Its keys link, name and size
     * must match the keys read back in fromSocketServiceChatMessage.
     */
    @Serializable
    private data class SocketServiceFileMessage(
        val link: String,
        val name: String,
        val size: Long,
    )

    /**
     * Sends GET_MESSAGES with no body, and a null response gives an empty list.
     */
    override suspend fun getChatMessages(): List<DyteChatMessage> {
        val id = ChatSocketEvent.GET_MESSAGES.id

        val data: ByteArray? = socketService.requestResponse(id, null)
        if (data != null) {
            val res = GetChatMessagesResponse.ADAPTER.decode(data)

            val chatMessages: MutableList<DyteChatMessage> = mutableListOf()
            // Each message is converted on its own. One that throws, such as an unknown
            // payload_type or a malformed file payload, is logged and skipped, so the rest still
            // load.
            for (message in res.messages) {
                try {
                    val msg = fromSocketServiceChatMessage(message)
                    chatMessages.add(msg)
                } catch (e: Exception) {
                    DyteLogger.error(
                        "ChatSocketHandler::getChatMessages::error",
                        e,
                    )
                }
            }
            return chatMessages.toList()
        }

        return emptyList()
    }

    override suspend fun sendTextMessageSocket(message: String) {
        sendMessageToRoom(MessageType.TEXT.type, message)
    }

    /**
     * The image path is sent unchanged as the payload text.
     */
    override suspend fun sendImageMessageSocket(path: String) {
        sendMessageToRoom(MessageType.IMAGE.type, path)
    }

    /**
     * Chooses the message subclass from payload_type, using the codes in MessageType. Each type
     * passes false and null for the third and fourth arguments, and created_at goes through
     * parseTime. Unknown types throw, and both callers catch the exception.
     */
    private fun fromSocketServiceChatMessage(
        socketServerChatMessage: ChatMessage,
    ): DyteChatMessage {
        return when (socketServerChatMessage.payload_type) {
            MessageType.TEXT.type -> DyteTextMessage(
                socketServerChatMessage.user_id,
                socketServerChatMessage.display_name,
                false,
                null,
                socketServerChatMessage.payload,
                socketServerChatMessage.created_at.parseTime(),
            )

            MessageType.IMAGE.type -> DyteImageMessage(
                socketServerChatMessage.user_id,
                socketServerChatMessage.display_name,
                false,
                null,
                socketServerChatMessage.payload,
                socketServerChatMessage.created_at.parseTime(),
            )

            MessageType.FILE.type -> {
                // For example, the payload {"link":"u","name":"a.pdf","size":2048} gives name
                // a.pdf, size 2048 and link u. getValue throws if a key is missing, and long
                // throws if size is not a whole number.
                val payload = Json.parseToJsonElement(socketServerChatMessage.payload).jsonObject
                val name = payload.getValue("name").jsonPrimitive.content
                val size = payload.getValue("size").jsonPrimitive.long
                val link = payload.getValue("link").jsonPrimitive.content
                // The argument order is not the same as for text and image messages: name comes
                // before the time, and link and size come after it.
                DyteFileMessage(
                    socketServerChatMessage.user_id,
                    socketServerChatMessage.display_name,
                    false,
                    null,
                    name,
                    socketServerChatMessage.created_at.parseTime(),
                    link,
                    size,
                )
            }

            else -> {
                throw UnsupportedOperationException("Message type ${socketServerChatMessage.payload_type} not supported")
            }
        }
    }

    override suspend fun sendFileMessageSocket(
        fileUrl: String,
        fileName: String,
        fileSize: Long,
    ) {
        // fileUrl becomes the link field that receivers read back.
        val message = SocketServiceFileMessage(fileUrl, fileName, fileSize)
        sendMessageToRoom(MessageType.FILE.type, Json.encodeToString(message))
    }

    /**
     * Sends without waiting for a reply, so nothing from the server is read or checked here.
     */
    private suspend fun sendMessageToRoom(messageType: Int, message: String) {
        val payload = SendChatMessageToRoomRequest(messageType, message)
        socketService.send(
            ChatSocketEvent.SEND_MESSAGE_TO_ROOM.id,
            SendChatMessageToRoomRequest.ADAPTER.encode(payload),
        )
    }

    private fun unSubscribeToSocketServiceChatEvents() {
        unSubscribeToSendMessageToRoomEvent()
    }

    private fun setupEvents() {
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
     * Runs inside the listener callback, so decode and conversion errors are logged rather than
     * thrown. A response with no message returns quietly.
     */
    private fun onSocketServiceMessageToRoom(payload: ByteArray) {
        return try {
            val res = SendChatMessageToRoomResponse.ADAPTER.decode(payload)
            val message = res.message ?: return
            val convertedMessage = fromSocketServiceChatMessage(message)
            handleMessage(convertedMessage)
        } catch (e: Exception) {
            DyteLogger.error(
                "ChatSocketHandler::getChatMessagesSocketService::error",
                e,
            )
        }
    }
}
