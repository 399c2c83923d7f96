/*
 * Keeps the meeting's chat list in step with the socket and sends chat from this client.
 * loadChatMessages replaces the list with the handler's history. handleChatMessages and
 * handleNewChatMessage map raw WebSocket payloads by a numeric type, and onMessageToRoom maps
 * typed socket messages; these three live paths append to messages and fire one new-message event
 * per message. Outgoing text goes straight to the socket, while files and images first get a
 * presigned URL pair, upload their bytes by PUT, then post the GET URL. Permission and input
 * checks throw on the caller's thread, but upload failures throw inside the launched coroutine.
 */
package io.evbenor.core.controllers

import android.net.Uri
import io.evbenor.core.chat.ChatSocketHandler
import io.evbenor.core.chat.FileSocketChatMessage
import io.evbenor.core.chat.ImageSocketChatMessage
import io.evbenor.core.chat.SocketChatMessage
import io.evbenor.core.chat.TextSocketChatMessage
import io.evbenor.core.feat.DyteChatMessage
import io.evbenor.core.feat.DyteFileMessage
import io.evbenor.core.feat.DyteImageMessage
import io.evbenor.core.feat.DyteTextMessage
import io.evbenor.core.network.PresignedUrlApiService
import io.evbenor.core.platform.PlatformFile
import io.evbenor.core.socket.events.payloadmodel.inbound.WebSocketChatMessage
import io.evbenor.core.socket.events.payloadmodel.inbound.WebSocketChatMessagesModel
import io.ktor.client.HttpClient
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.logging.Logger
import io.ktor.client.plugins.logging.Logging
import io.ktor.client.request.header
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.serialization.kotlinx.json.json
import kotlinx.coroutines.launch

internal class ChatController(
    controllerContainer: IControllerContainer,
    private val chatSocketHandler: ChatSocketHandler,
    private val presignedUrlApiService: PresignedUrlApiService
) : BaseController(controllerContainer), IChatController, ChatSocketHandler.OnMessageListener {

    /**
     * Built on first use, and only the upload paths use it, so a session that never sends a file
     * or image never creates the client.
     */
    private val httpClient: HttpClient by lazy { createPrivateHttpClient() }
    /**
     * The live backing list, not a copy. Callers see later additions and the clear done by
     * loadChatMessages.
     */
    override val messages: ArrayList<DyteChatMessage> = arrayListOf()

    companion object {
        // Matched as exact strings against PlatformFile.mimeType, so "image/jpg", "image/webp" or
        // a type carrying parameters is rejected.
        private val ACCEPTED_IMAGE_TYPES = listOf("image/jpeg", "image/png")
    }

    override fun init() {
        // Registers this controller as the socket handler's message listener, which the listener
        // callbacks below depend on.
        setOnMessageListener()
    }

    private fun setOnMessageListener() {
        chatSocketHandler.setOnMessageListener(this)
    }

    /**
     * The history fetch runs first and the list is cleared only after it succeeds, so if
     * getChatMessages throws, the outer catch logs and the old messages stay. One unparseable
     * message is logged and dropped without losing the rest; e.g. five fetched with one failing
     * leaves four in the list and four in the event. An empty result still clears the list but
     * fires no event.
     */
    override suspend fun loadChatMessages() {
        try {
            val socketChatMessages = chatSocketHandler.getChatMessages()
            val dyteChatMessages = arrayListOf<DyteChatMessage>()

            for (message in socketChatMessages) {
                try {
                    val dyteChatMessage = convertToDyteChatMessage(message)
                    dyteChatMessages.add(dyteChatMessage)
                } catch (e: Exception) {
                    controllerContainer.loggerController.traceError("ChatController parse message error: $e, $message")
                }
            }

            messages.clear()
            messages.addAll(dyteChatMessages)

            if (dyteChatMessages.isNotEmpty()) {
                controllerContainer.eventController.triggerEvent(
                    eventType = DyteEventType.OnMeetingMessagesReceived(dyteChatMessages)
                )
            }
        } catch (e: Exception) {
            controllerContainer.loggerController.traceError("ChatController loadChatMessages error: $e")
        }
    }

    /**
     * Each payload is appended and announced on its own as a new-message event, not as one batch
     * event. A null messages list does nothing. An exception from addMessage is not caught here,
     * so it stops the loop and leaves later payloads unadded.
     */
    override fun handleChatMessages(dyteChatMessages: WebSocketChatMessagesModel) {
        dyteChatMessages.messages?.forEach {
            val dyteChatMessage = addMessage(it)
            if(dyteChatMessage != null) {
                controllerContainer.eventController.triggerEvent(
                    eventType = DyteEventType.OnNewMeetingMessageReceived(
                        dyteChatMessage
                    )
                )
            }
        }
    }

    /**
     * Fires the event only when addMessage recognized the type; unsupported types are logged there
     * and produce no event.
     */
    override fun handleNewChatMessage(dyteChatMessage: WebSocketChatMessage) {
        val message = addMessage(dyteChatMessage)
        if (message != null) {
            controllerContainer.eventController.triggerEvent(
                eventType = DyteEventType.OnNewMeetingMessageReceived(
                    message
                )
            )
        }
    }

    /**
     * Unlike the WebSocket paths, conversion errors are caught and logged here, and the message is
     * neither stored nor announced.
     */
    override fun onMessageToRoom(message: SocketChatMessage) {
        try {
            val dyteChatMessage = convertToDyteChatMessage(message)
            messages.add(dyteChatMessage)

            controllerContainer.eventController.triggerEvent(
                eventType = DyteEventType.OnNewMeetingMessageReceived(dyteChatMessage)
            )
        } catch (e: Exception) {
            controllerContainer.loggerController.traceError("ChatController parse message error: $e, $message")
        }
    }

    /**
     * Maps type 0, 1 and 2 to text, image and file, appends the result to messages and returns it;
     * any other type returns null and stores nothing. The time goes to getUserDisplayableTime as
     * is, with no scaling. A null time, or a null text in type 0, throws before anything is added;
     * a null link or name becomes an empty string and a null size becomes 0.
     */
    private fun addMessage(chatMessage: WebSocketChatMessage): DyteChatMessage? {
        var dyteChatMessage: DyteChatMessage? = null
        when (chatMessage.type) {
            0 -> {
                dyteChatMessage = DyteTextMessage(
                    userId = chatMessage.userId,
                    displayName = chatMessage.displayName,
                    read = false,
                    pluginId = null,
                    message = requireNotNull(chatMessage.message),
                    time = controllerContainer.platformUtilsProvider.platformUtils
                        .getUserDisplayableTime(chatMessage.time!!)
                )
                messages.add(dyteChatMessage)
            }

            1 -> {
                dyteChatMessage = DyteImageMessage(
                    userId = chatMessage.userId,
                    displayName = chatMessage.displayName,
                    read = false,
                    pluginId = null,
                    link = if (chatMessage.link != null) chatMessage.link else "",
                    time = controllerContainer.platformUtilsProvider.platformUtils
                        .getUserDisplayableTime(chatMessage.time!!)
                )
                messages.add(dyteChatMessage)
            }

            2 -> {
                dyteChatMessage = DyteFileMessage(
                    userId = chatMessage.userId,
                    displayName = chatMessage.displayName,
                    read = false,
                    pluginId = null,
                    name = if (chatMessage.name != null) chatMessage.name else "",
                    time = controllerContainer.platformUtilsProvider.platformUtils
                        .getUserDisplayableTime(chatMessage.time!!),
                    link = if (chatMessage.link != null) chatMessage.link else "",
                    size = chatMessage.size ?: 0L,
                )
                messages.add(dyteChatMessage)
            }

            else -> {
                controllerContainer.loggerController.traceError("message type not supported $chatMessage")
            }
        }
        return dyteChatMessage
    }

    /**
     * The permission check runs before the empty check, so a user without text permission gets
     * UnsupportedOperationException even for "". Both checks throw on the caller's thread; the
     * send itself is launched on serialScope, so its failures do not reach the caller.
     */
    override fun sendMessage(message: String) {
        controllerContainer.loggerController.traceLog("DyteChat.sendTextMessage")
        if (!controllerContainer.presetController.canSendChatText()) {
            controllerContainer.loggerController.traceError("sendTextMessage::public_chat_permission_denied")
            throw UnsupportedOperationException("not allowed to send text message")
        }

        if (message.isEmpty()) {
            controllerContainer.loggerController.traceError("sendTextMessage::message_can_not_be_empty")
            throw IllegalArgumentException("message can not be empty")
        }

        serialScope.launch {
            chatSocketHandler.sendTextMessage(message)
        }
    }

    /**
     * Permission is checked before the file is read, so a denied user never has the Uri resolved.
     * A null PlatformFile means the Uri could not be resolved or read.
     */
    override fun sendFileMessage(fileUri: Uri) {
        controllerContainer.loggerController.traceLog("DyteChat.sendFileMessage")
        if (!controllerContainer.presetController.canSendChatFile()) {
            controllerContainer.loggerController.traceLog("sendFileMessage::chat_permission_denied")
            throw UnsupportedOperationException("not allowed to send file message")
        }

        val file = controllerContainer.platformUtilsProvider.platformUtils
            .getPlatformFile(fileUri)
        if (file == null) {
            controllerContainer.loggerController.traceLog("sendFileMessage::chat_read_file_failed")
            throw Exception("Requested file doesn't exist or is missing read permission")
        }

        sendFileMessageInternal(file)
    }

    /**
     * Same checks and flow as the Uri overload, resolving the file from a path instead.
     */
    override fun sendFileMessage(filePath: String) {
        controllerContainer.loggerController.traceLog("DyteChat.sendFileMessage")
        if (!controllerContainer.presetController.canSendChatFile()) {
            controllerContainer.loggerController.traceLog("sendFileMessage::chat_permission_denied")
            throw UnsupportedOperationException("not allowed to send file message")
        }


        val file = controllerContainer.platformUtilsProvider.platformUtils
            .getPlatformFile(filePath)
        if (file == null) {
            controllerContainer.loggerController.traceLog("sendFileMessage::chat_read_file_failed")
            throw Exception("Requested file doesn't exist or is missing read permission")
        }

        sendFileMessageInternal(file)

    }

    /**
     * Uses the file-sending permission; there is no separate image permission. The MIME check
     * comes later, in sendImageMessageInternal, still on the caller's thread.
     */
    override fun sendImageMessage(imageUri: Uri) {
        controllerContainer.loggerController.traceLog("DyteChat.sendImageMessage")
        if (!controllerContainer.presetController.canSendChatFile()) {
            controllerContainer.loggerController.traceError("sendImageMessage::permission_denied")
            throw UnsupportedOperationException("not allowed to send file message")
        }

        val image = controllerContainer.platformUtilsProvider.platformUtils
            .getPlatformFile(imageUri)

        if (image == null) {
            controllerContainer.loggerController.traceError("sendImageMessage::required_argument_image_can_not_be_empty")
            throw Exception("Requested image doesn't exist or is missing read permission")
        }

        sendImageMessageInternal(image)
    }

    override fun sendImageMessage(imagePath: String) {
        controllerContainer.loggerController.traceLog("DyteChat.sendImageMessage")
        if (!controllerContainer.presetController.canSendChatFile()) {
            controllerContainer.loggerController.traceError("sendImageMessage::permission_denied")
            throw UnsupportedOperationException("not allowed to send image message")
        }

        val image = controllerContainer.platformUtilsProvider.platformUtils
            .getPlatformFile(imagePath)

        if (image == null) {
            throw Exception("Requested image doesn't exist or is missing read permission")
        }

        sendImageMessageInternal(image)
    }

    /**
     * The type check throws synchronously; everything after it runs in the coroutine, where the
     * exceptions for a missing URL or failed upload end in serialScope rather than at the caller,
     * and no chat message is sent. Unlike the file path, this PUT sets no Content-Type header.
     */
    private fun sendImageMessageInternal(file: PlatformFile) {

        if (file.mimeType !in ACCEPTED_IMAGE_TYPES) {
            controllerContainer.loggerController.traceError("sendImageMessage::image_type_not_supported")
            throw UnsupportedOperationException("Unsupported image file found -> ${file.mimeType}")
        }

        serialScope.launch {
            val presignedUrl = presignedUrlApiService.getPresignedUrl2(
                file.name,
                controllerContainer.metaController.roomUuid
            )

            val getLocation = presignedUrl?.data?.getLocation
            val putLocation = presignedUrl?.data?.putLocation

            // Both URLs are needed: the bytes go to putLocation and only getLocation is shared, so
            // a blank in either aborts before any upload. A null response or null data yields
            // nulls here and takes the same branch.
            if (putLocation.isNullOrBlank() || getLocation.isNullOrBlank()) {
                controllerContainer.loggerController.traceError("sendImageMessage::failure_get_presigned_url")
                throw Exception("Failed to upload image")
            }

            // Upload to the presigned PUT location, then share the GET location in chat
            val uploadImageResponse = httpClient.put(putLocation) {
                setBody(file.content)
            }

            // Only exactly 200 counts as success; a 201 or 204 from the storage endpoint is
            // treated as a failure and nothing is posted.
            if (uploadImageResponse.status.value != HttpStatusCode.OK.value) {
                controllerContainer.loggerController.traceError("sendImageMessage::failure_upload_image_file")
                throw Exception("Failed to upload image")
            }

            chatSocketHandler.sendImageMessage(
                imageUrl = getLocation,
            )
        }
    }

    /**
     * No MIME filter here, so any readable file is accepted. The name and size from the
     * PlatformFile travel with the URL, so receivers get them without downloading.
     */
    private fun sendFileMessageInternal(file: PlatformFile) {
        serialScope.launch {
            val presignedUrl = presignedUrlApiService.getPresignedUrl2(
                file.name,
                controllerContainer.metaController.roomUuid
            )

            val getLocation = presignedUrl?.data?.getLocation
            val putLocation = presignedUrl?.data?.putLocation

            if (putLocation.isNullOrBlank() || getLocation.isNullOrBlank()) {
                controllerContainer.loggerController.traceError("sendFileMessage::failure_get_presigned_url")
                throw Exception("Failed to upload file")
            }

            // Upload to the presigned PUT location, then share the GET location in chat
            val uploadFileResponse = httpClient.put(putLocation) {
                // The PlatformFile's MIME type is sent as the upload's Content-Type.
                header(HttpHeaders.ContentType, file.mimeType)
                setBody(file.content)
            }

            if (uploadFileResponse.status.value != HttpStatusCode.OK.value) {
                controllerContainer.loggerController.traceError("sendFileMessage::failure_upload_file")
                throw Exception("Failed to upload file")
            }

            chatSocketHandler.sendFileMessage(
                fileUrl = getLocation,
                fileName = file.name,
                fileSize = file.size,
            )
        }
    }

    /**
     * A client private to this controller; its request logs go to the controller logger through
     * traceLog. HttpTimeout is installed with no timeout values set here.
     */
    private fun createPrivateHttpClient() = HttpClient {
        install(Logging) {
            logger = object : Logger {
                override fun log(message: String) {
                    controllerContainer.loggerController.traceLog(message)
                }
            }
        }
        install(ContentNegotiation) {
            json()
        }
        install(HttpTimeout)
    }

    /**
     * The when has no else, so it compiles only because these branches cover every
     * SocketChatMessage subtype, and a new subtype would need a branch here. Socket times are
     * multiplied by 1000 before formatting, e.g. 5 becomes 5000, whereas addMessage passes
     * WebSocket times unscaled. Read state and pluginId are copied through, unlike addMessage,
     * which sets read to false and pluginId to null.
     */
    private fun convertToDyteChatMessage(socketChatMessage: SocketChatMessage): DyteChatMessage {
        return when (socketChatMessage) {
            is TextSocketChatMessage -> DyteTextMessage(
                userId = socketChatMessage.userId,
                displayName = socketChatMessage.displayName,
                read = socketChatMessage.read,
                pluginId = socketChatMessage.pluginId,
                message = socketChatMessage.message,
                time = controllerContainer.platformUtilsProvider.platformUtils
                    .getUserDisplayableTime(socketChatMessage.time * 1000)
            )

            is ImageSocketChatMessage -> DyteImageMessage(
                userId = socketChatMessage.userId,
                displayName = socketChatMessage.displayName,
                read = socketChatMessage.read,
                pluginId = socketChatMessage.pluginId,
                link = socketChatMessage.link,
                time = controllerContainer.platformUtilsProvider.platformUtils
                    .getUserDisplayableTime(socketChatMessage.time * 1000)
            )

            is FileSocketChatMessage -> DyteFileMessage(
                userId = socketChatMessage.userId,
                displayName = socketChatMessage.displayName,
                read = socketChatMessage.read,
                pluginId = socketChatMessage.pluginId,
                name = socketChatMessage.name,
                time = controllerContainer.platformUtilsProvider.platformUtils
                    .getUserDisplayableTime(socketChatMessage.time * 1000),
                link = socketChatMessage.link,
                size = socketChatMessage.size,

                )
        }
    }
}
