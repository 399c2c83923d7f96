/*
 * Bridges chat to a room-node socket in both directions. Outgoing text, image and file messages
 * become JSON objects that carry the sender's peer id and display name, a numeric type code, the
 * content and the current epoch-millisecond time, and sendMessageToRoom sends them as
 * SEND_CHAT_MESSAGE. Incoming single and batched chat events are converted to text, image or file
 * messages and passed to the base controller's handleMessage or handleMultipleMessages. History
 * comes from one GET_CHAT_MESSAGES request. Any send with a non-empty recipient list is refused,
 * and paginated history always comes back empty.
 */
package io.evbenor.core.chat.roomnode

import io.evbenor.core.ChatErrorCodes
import io.evbenor.core.DyteError
import io.evbenor.core.Result
import io.evbenor.core.chat.BaseChatController
import io.evbenor.core.chat.ChatFileUploader
import io.evbenor.core.chat.MessageRateLimiter
import io.evbenor.core.chat.models.GetMessagesResult
import io.evbenor.core.controllers.chat.MessageType
import io.evbenor.core.feat.DyteChatMessage
import io.evbenor.core.feat.DyteFileMessage
import io.evbenor.core.feat.DyteImageMessage
import io.evbenor.core.feat.DyteTextMessage
import io.evbenor.core.models.DyteSelfParticipant
import io.evbenor.core.observability.DyteLogger
import io.evbenor.core.platform.IDytePlatformUtilsProvider
import io.evbenor.core.socket.ISocketMessageResponseParser
import io.evbenor.core.socket.RoomNodeSocketService
import io.evbenor.core.socket.SocketMessageEventListener
import io.evbenor.core.socket.events.InboundMeetingEventType
import io.evbenor.core.socket.events.OutboundMeetingEventType
import io.evbenor.core.socket.events.payloadmodel.InboundMeetingEvent
import io.evbenor.core.socket.events.payloadmodel.inbound.WebSocketChatMessage
import io.evbenor.core.socket.events.payloadmodel.inbound.WebSocketChatMessagesModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.datetime.Clock
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * peerID and displayName are written into every outgoing payload as the sender. Permissions,
 * uploader, rate limiter and scope are only passed on to BaseChatController.
 */
internal class ChatRoomNodeController(
    private val platformUtilsProvider: IDytePlatformUtilsProvider,
    selfPermissions: DyteSelfParticipant,
    canSendPrivateChatText: Boolean,
    canSendPrivateChatFile: Boolean,
    private val peerID: String,
    private val displayName: String,
    private val roomNodeSocket: RoomNodeSocketService,
    private val socketIoMessageResponseParser: ISocketMessageResponseParser,
    chatFileUploader: ChatFileUploader,
    messageRateLimiter: MessageRateLimiter,
    scope: CoroutineScope,
) : BaseChatController(
        platformUtilsProvider,
        selfPermissions,
        canSendPrivateChatText,
        canSendPrivateChatFile,
        chatFileUploader,
        messageRateLimiter,
        scope,
    ) {
    /**
     * Runs after the base constructor, so both socket listeners are attached once, as the
     * controller is constructed.
     */
    init {
        setupEvents()
    }

    /**
     * The two listeners fail differently. For a single message, a conversion error is caught and
     * printed, and the message never reaches handleMessage. For a batch, errors are caught per
     * entry inside fromSocketIoChatMessageMultiple, so only the bad entries are dropped.
     */
    private fun setupEvents() {
        roomNodeSocket.addMessageEventListener(
            InboundMeetingEventType.WEB_SOCKET_ON_CHAT_MESSAGE,
            object : SocketMessageEventListener {
                override suspend fun onMessageEvent(event: InboundMeetingEvent) {
                    DyteLogger.debug("DyteChat::onMessageEvent::on chat message")
                    // This cast sits outside the try block, so a payload of another type is not
                    // caught by the handler below.
                    val messageModel = event.payload as WebSocketChatMessage
                    try {
                        val convertedMessage = fromSocketIoChatMessage(messageModel)
                        handleMessage(convertedMessage)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            },
        )

        roomNodeSocket.addMessageEventListener(
            InboundMeetingEventType.WEB_SOCKET_ON_CHAT_MESSAGES,
            object : SocketMessageEventListener {
                override suspend fun onMessageEvent(event: InboundMeetingEvent) {
                    DyteLogger.debug("DyteChat::onMessageEvent::on chat messages")
                    // messages may be null. The converter then returns an empty list, and
                    // handleMultipleMessages is still called with it.
                    val messagesModel = event.payload as WebSocketChatMessagesModel
                    val convertedMessages = fromSocketIoChatMessageMultiple(messagesModel.messages)
                    handleMultipleMessages(convertedMessages)
                }
            },
        )
    }

    /**
     * Delegates with an empty recipient list, so this overload always takes the broadcast path
     * below.
     */
    override suspend fun sendFileMessageSocket(
        fileUrl: String,
        fileName: String,
        fileSize: Long,
    ): Result<Unit, DyteError> {
        return sendFileMessageSocket(fileUrl, fileName, fileSize, emptyList())
    }

    override suspend fun sendFileMessageSocket(
        fileUrl: String,
        fileName: String,
        fileSize: Long,
        peerIds: List<String>,
    ): Result<Unit, DyteError> {
        // A non-empty list is rejected before any payload is built, so nothing reaches the socket.
        // This path only broadcasts to the whole room.
        if (peerIds.isNotEmpty()) {
            DyteLogger.error("DyteChat::sendFileMessageSocket::private_chat_unsupported")
            return Result.Failure(DyteError(ChatErrorCodes.Chat_Not_Supported))
        }
        // The size goes out as a JSON number in bytes as given. The time is the sender's clock at
        // send time, for example 1000 ms after the epoch is sent as 1000.
        val messagePayload = buildJsonObject {
            put(PAYLOAD_KEY_USER_ID, peerID)
            put(PAYLOAD_KEY_DISPLAY_NAME, displayName)
            put(PAYLOAD_KEY_MESSAGE_TYPE, MessageType.FILE.type)
            put(PAYLOAD_KEY_LINK, fileUrl)
            put(PAYLOAD_KEY_FILE_NAME, fileName)
            put(PAYLOAD_KEY_FILE_SIZE, fileSize)
            put(PAYLOAD_KEY_TIME, Clock.System.now().toEpochMilliseconds())
        }
        // Success is returned as soon as sendMessageToRoom returns. No reply from the server is
        // read here.
        sendMessageToRoom(messagePayload)
        return Result.Success(Unit)
    }

    /**
     * All arguments are ignored. The result is always Success with an empty list and false, so
     * callers can only tell that history is unavailable from the warning log.
     */
    override suspend fun getMessagesPaginated(
        timestamp: Long,
        size: Int,
        offset: Int,
        reversed: Boolean,
        channelId: String?,
    ): Result<GetMessagesResult, String> {
        DyteLogger.warn("DyteChat::getMessagesPaginated::not supported on room-node")
        return Result.Success(GetMessagesResult(emptyList(), false))
    }

    override suspend fun getChatMessages(): List<DyteChatMessage> {
        DyteLogger.debug("DyteChat::getChatMessages::")

        // Sends the request with no payload and casts the parsed reply. A reply of another type
        // throws to the caller, because nothing here catches it.
        val type = OutboundMeetingEventType.GET_CHAT_MESSAGES
        val chatMessages =
            roomNodeSocket.sendMessageParsed(
                type,
                null,
            ) as WebSocketChatMessagesModel

        // A null message list gives an empty result. Entries that fail conversion are left out
        // rather than failing the whole call.
        return fromSocketIoChatMessageMultiple(chatMessages.messages)
    }

    override suspend fun sendTextMessageSocket(message: String, peerIds: List<String>): Result<Unit, DyteError> {
        DyteLogger.debug("DyteChat::sendTextMessageToSocket::")
        // Same rule as the file path, but this rejection is logged only at debug level.
        if (peerIds.isNotEmpty()) {
            DyteLogger.debug("DyteChat::sendTextMessage::private_chat_unsupported")
            return Result.Failure(DyteError(ChatErrorCodes.Chat_Not_Supported))
        }
        val messagePayload = buildJsonObject {
            put(PAYLOAD_KEY_USER_ID, peerID)
            put(PAYLOAD_KEY_DISPLAY_NAME, displayName)
            put(PAYLOAD_KEY_MESSAGE_TYPE, MessageType.TEXT.type)
            put(PAYLOAD_KEY_MESSAGE, message)
            put(PAYLOAD_KEY_TIME, Clock.System.now().toEpochMilliseconds())
        }
        sendMessageToRoom(messagePayload)
        return Result.Success(Unit)
    }

    /**
     * Unlike text and file sends, this rejection returns Chat_Files_Not_Supported. The path string
     * is sent unchanged as the link, and nothing here uploads it.
     */
    override suspend fun sendImageMessageSocket(path: String, peerIds: List<String>): Result<Unit, DyteError> {
        DyteLogger.info("DyteChat::sendImageMessageSocket::")
        if (peerIds.isNotEmpty()) {
            DyteLogger.error("sendImageMessageSocket::private_chat_unsupported")
            return Result.Failure(DyteError(ChatErrorCodes.Chat_Files_Not_Supported))
        }
        val messagePayload = buildJsonObject {
            put(PAYLOAD_KEY_USER_ID, peerID)
            put(PAYLOAD_KEY_DISPLAY_NAME, displayName)
            put(PAYLOAD_KEY_MESSAGE_TYPE, MessageType.IMAGE.type)
            put(PAYLOAD_KEY_LINK, path)
            put(PAYLOAD_KEY_TIME, Clock.System.now().toEpochMilliseconds())
        }
        sendMessageToRoom(messagePayload)
        return Result.Success(Unit)
    }

    /**
     * The single send point shared by the text, image and file senders. The event type is always
     * SEND_CHAT_MESSAGE.
     */
    private suspend fun sendMessageToRoom(messagePayload: JsonObject) {
        roomNodeSocket.sendMessageAsync(
            OutboundMeetingEventType.SEND_CHAT_MESSAGE,
            messagePayload,
        )
    }

    /**
     * Keeps the input order and skips entries that throw. For example, [text, type 5, image]
     * becomes [text, image], with one error logged for the type 5 entry.
     */
    private fun fromSocketIoChatMessageMultiple(socketMessages: List<WebSocketChatMessage>?): List<DyteChatMessage> {
        val convertedMessages: MutableList<DyteChatMessage> = ArrayList()
        if (socketMessages != null) {
            for (socketIoChatMessage in socketMessages) {
                try {
                    val socketChatMessage = fromSocketIoChatMessage(socketIoChatMessage)
                    convertedMessages.add(socketChatMessage)
                } catch (e: Exception) {
                    DyteLogger.error("ChatSocketHandler::getChatMessagesSocketIO::error", e)
                }
            }
        }
        return convertedMessages
    }

    /**
     * Maps one room-node socket message to a chat message by its numeric type. Text messages with
     * no body throw, and unknown types throw too. Image and file messages instead fall back to an
     * empty link or name and a size of 0. read is always false, and channel and targets are
     * always empty.
     */
    private fun fromSocketIoChatMessage(socketIoChatMessage: WebSocketChatMessage): DyteChatMessage {
        // Socket message types: 0 = text, 1 = image, 2 = file
        return when (socketIoChatMessage.type) {
            // All three branches convert time through parseTime and set channelId to null, so
            // incoming room-node messages never belong to a channel.
            0 -> DyteTextMessage(
                userId = socketIoChatMessage.userId,
                displayName = socketIoChatMessage.displayName,
                channelId = null,
                message = socketIoChatMessage.message ?: throw IllegalStateException("Text message is null"),
                time = parseTime(socketIoChatMessage.time),
                targetUserIds = emptyList(),
            )

            1 -> DyteImageMessage(
                userId = socketIoChatMessage.userId,
                displayName = socketIoChatMessage.displayName,
                channelId = null,
                link = socketIoChatMessage.link ?: "",
                time = parseTime(socketIoChatMessage.time),
                targetUserIds = emptyList(),
            )

            // The file name and link fall back to empty strings and the size to 0, so a file
            // message with missing fields still converts instead of being dropped.
            2 -> DyteFileMessage(
                userId = socketIoChatMessage.userId,
                displayName = socketIoChatMessage.displayName,
                channelId = null,
                name = socketIoChatMessage.name ?: "",
                time = parseTime(socketIoChatMessage.time),
                link = socketIoChatMessage.link ?: "",
                size = socketIoChatMessage.size ?: 0L,
                targetUserIds = emptyList(),
            )

            else -> throw UnsupportedOperationException("Message type ${socketIoChatMessage.type} not supported")
        }
    }

    /**
     * Keys of the outbound JSON payloads. "name" and "size" appear only in file messages,
     * "message" only in text messages, and "link" in both image and file messages.
     */
    companion object {
        private const val PAYLOAD_KEY_USER_ID = "userId"
        private const val PAYLOAD_KEY_DISPLAY_NAME = "displayName"
        private const val PAYLOAD_KEY_MESSAGE_TYPE = "type"
        private const val PAYLOAD_KEY_LINK = "link"
        private const val PAYLOAD_KEY_FILE_NAME = "name"
        private const val PAYLOAD_KEY_FILE_SIZE = "size"
        private const val PAYLOAD_KEY_TIME = "time"
        private const val PAYLOAD_KEY_MESSAGE = "message"
    }
}
