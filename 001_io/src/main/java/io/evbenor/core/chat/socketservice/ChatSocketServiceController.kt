/*
 * Subscribes once, at construction, to the room send event and turns each decoded message into a
 * chat message for the base class's handleMessage. History is one GET_MESSAGES request decoded
 * from the protobuf response. Every send path ends in sendMessageToRoom, which encodes the payload
 * type and payload into a room request and fires it without waiting for a reply. Success therefore
 * means only that the request was handed to the socket service.
 */
package io.evbenor.core.chat.socketservice

import io.evbenor.core.ChatErrorCodes
import io.evbenor.core.DyteError
import io.evbenor.core.Result
import io.evbenor.core.chat.BaseChatController
import io.evbenor.core.chat.ChatFileUploader
import io.evbenor.core.chat.ChatMessageMapper
import io.evbenor.core.chat.MessageRateLimiter
import io.evbenor.core.chat.models.GetMessagesResult
import io.evbenor.core.chat.models.SocketServiceFileMessage
import io.evbenor.core.controllers.chat.MessageType
import io.evbenor.core.feat.DyteChatMessage
import io.evbenor.core.models.DyteSelfParticipant
import io.evbenor.core.observability.DyteLogger
import io.evbenor.core.platform.IDytePlatformUtilsProvider
import io.evbenor.core.socket.socketservice.SocketServiceEventListener
import io.evbenor.core.socket.socketservice.SockratesSocketService
import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.json.Json
import socket.chat.GetChatMessagesResponse
import socket.chat.SendChatMessageToRoomRequest
import socket.chat.SendChatMessageToRoomResponse

/**
 * Room chat over the socket service: history by request/response, sends on the room event, and
 * incoming messages from the same event. Its requests carry no targets, so private chat is
 * refused like on room-node, and paginated history is not offered.
 */
internal class ChatSocketServiceController(
    platformUtilsProvider: IDytePlatformUtilsProvider,
    selfParticipant: DyteSelfParticipant,
    canSendText: Boolean,
    canSendImages: Boolean,
    private val sockratesSocketService: SockratesSocketService,
    fileUploader: ChatFileUploader,
    messageRateLimiter: MessageRateLimiter,
    scope: CoroutineScope,
) : BaseChatController(
    platformUtilsProvider, selfParticipant, canSendText, canSendImages, fileUploader, messageRateLimiter, scope,
) {
    private val mapper = ChatMessageMapper(platformUtilsProvider.platformUtils)

    init {
        // A null payload, or a response whose message is null, is skipped silently. A failure
        // while mapping or handling the message is logged, so it does not escape into the socket
        // listener.
        sockratesSocketService.subscribe(
            ChatSocketEvent.SEND_MESSAGE_TO_ROOM.id,
            SocketServiceEventListener { _, _, payload ->
                val message = payload?.let { SendChatMessageToRoomResponse.ADAPTER.decode(it).message }
                if (message != null) {
                    try {
                        handleMessage(mapper.toDyteChatMessage(message))
                    } catch (e: Exception) {
                        DyteLogger.error("DyteChat::onMessageToRoom::error", e)
                    }
                }
            },
        )
    }

    override suspend fun getChatMessages(): List<DyteChatMessage> {
        // A null response gives an empty history instead of an error.
        val data = sockratesSocketService.requestResponse(ChatSocketEvent.GET_MESSAGES.id, null) ?: return emptyList()
        // Each message is mapped on its own. One that fails to map is logged and left out, and the
        // others are still returned.
        return GetChatMessagesResponse.ADAPTER.decode(data).messages.mapNotNull {
            try {
                mapper.toDyteChatMessage(it)
            } catch (e: Exception) {
                DyteLogger.error("DyteChat::getChatMessages::error", e)
                null
            }
        }
    }

    override suspend fun getMessagesPaginated(
        timestamp: Long,
        size: Int,
        offset: Int,
        reversed: Boolean,
        channelId: String?,
    ): Result<GetMessagesResult, String> {
        // Always succeeds with an empty list and false, whatever the timestamp, size, offset,
        // order or channel.
        DyteLogger.warn("DyteChat::getMessagesPaginated::not supported")
        return Result.Success(GetMessagesResult(emptyList(), false))
    }

    override suspend fun sendTextMessageSocket(message: String, peerIds: List<String>): Result<Unit, DyteError> =
        sendMessageToRoom(MessageType.TEXT, message, peerIds)

    override suspend fun sendImageMessageSocket(path: String, peerIds: List<String>): Result<Unit, DyteError> =
        sendMessageToRoom(MessageType.IMAGE, path, peerIds)

    /**
     * The file goes out as a FILE message whose payload is SocketServiceFileMessage JSON text, for
     * example {"link":"u","name":"a.pdf","size":10} for fileUrl u, fileName a.pdf and fileSize 10.
     */
    override suspend fun sendFileMessageSocket(
        fileUrl: String,
        fileName: String,
        fileSize: Long,
        peerIds: List<String>,
    ): Result<Unit, DyteError> = sendMessageToRoom(
        MessageType.FILE,
        Json.encodeToString(SocketServiceFileMessage.serializer(), SocketServiceFileMessage(fileUrl, fileName, fileSize)),
        peerIds,
    )

    /**
     * The overload without peers sends to the whole room.
     */
    override suspend fun sendFileMessageSocket(fileUrl: String, fileName: String, fileSize: Long): Result<Unit, DyteError> =
        sendFileMessageSocket(fileUrl, fileName, fileSize, emptyList())

    private suspend fun sendMessageToRoom(type: MessageType, payload: String, peerIds: List<String>): Result<Unit, DyteError> {
        // Any target peer makes the send fail with Chat_Not_Supported before anything is sent. An
        // empty list means the whole room.
        if (peerIds.isNotEmpty()) {
            DyteLogger.error("DyteChat::sendMessageToRoom::private_chat_unsupported")
            return Result.Failure(DyteError(ChatErrorCodes.Chat_Not_Supported))
        }
        // payload_type carries the MessageType's type value. The payload is the text for TEXT, the
        // path as given for IMAGE, or the JSON text for FILE.
        val request = SendChatMessageToRoomRequest(payload_type = type.type, payload = payload)
        sockratesSocketService.send(ChatSocketEvent.SEND_MESSAGE_TO_ROOM.id, SendChatMessageToRoomRequest.ADAPTER.encode(request))
        return Result.Success(Unit)
    }
}
