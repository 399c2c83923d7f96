/*
 * Keeps an in-memory chat history, checks send permissions and inputs, and hands the actual sends
 * to subclass socket hooks. Subclasses load history through getChatMessages and report incoming
 * messages through handleMessage or handleMultipleMessages, which update the shared list and
 * notify listeners. File and image sends first ask presignedUrlApiService for upload and download
 * locations, PUT the bytes to the upload location, then pass the download location to the socket
 * hook. setRoomUUID must run before any file or image send, because the presigned URL request
 * reads roomUUID.
 */
package io.evbenor.core.controllers.chat

import android.net.Uri
import io.evbenor.core.events.EventEmitter
import io.evbenor.core.feat.DyteChatMessage
import io.evbenor.core.listeners.DyteChatEventsListener
import io.evbenor.core.network.PresignedUrlApiService
import io.evbenor.core.observability.DyteLogger
import io.evbenor.core.platform.IDytePlatformUtilsProvider
import io.evbenor.core.platform.PlatformFile
import io.evbenor.core.plugins.PluginChatSender
import io.ktor.client.HttpClient
import io.ktor.client.request.header
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode

internal abstract class BaseChatController(
    private val platformUtilsProvider: IDytePlatformUtilsProvider,
    private val presignedUrlApiService: PresignedUrlApiService,
    private val canSendChatText: Boolean,
    private val canSendChatFile: Boolean,
) : EventEmitter<DyteChatEventsListener>(), IChatController, PluginChatSender {
    /**
     * Reading this before setRoomUUID throws UninitializedPropertyAccessException; only the
     * presigned URL requests read it.
     */
    private lateinit var roomUUID: String
    /**
     * Built on first upload; expectSuccess = false makes non-2xx responses return normally, so
     * each upload checks the status itself.
     */
    private val httpClient: HttpClient by lazy { createPrivateHttpClient() }

    /**
     * getMessages hands out this same mutable instance, so callers see later changes and any
     * changes they make alter the controller's history.
     */
    private val messages = arrayListOf<DyteChatMessage>()

    override fun setRoomUUID(uuid: String) {
        this.roomUUID = uuid
    }

    override fun getMessages(): ArrayList<DyteChatMessage> {
        return messages
    }

    /**
     * Any exception is logged and swallowed, so a failed load leaves the existing list untouched
     * and emits nothing.
     */
    override suspend fun loadChatMessages() {
        try {
            val messages = getChatMessages()

            handleMultipleMessages(messages)
        } catch (err: Exception) {
            DyteLogger.error("ChatController::loadChatMessages::error", err)
        }
    }

    /**
     * Replaces the list contents in place rather than merging; an empty input clears the list but
     * emits no onChatUpdates.
     */
    protected fun handleMultipleMessages(newMessages: List<DyteChatMessage>) {
        val oldMessages = getMessages()
        oldMessages.clear()
        oldMessages.addAll(newMessages)
        if (newMessages.isNotEmpty()) {
            emitEvent {
                it.onChatUpdates(getMessages())
            }
        }
    }

    /**
     * One emitEvent call sends onNewChatMessage before onChatUpdates, and the update carries the
     * list with the new message already appended.
     */
    protected fun handleMessage(newMessage: DyteChatMessage) {
        getMessages().add(newMessage)
        emitEvent {
            it.onNewChatMessage(newMessage)
            it.onChatUpdates(getMessages())
        }
    }

    protected abstract suspend fun getChatMessages(): List<DyteChatMessage>

    override suspend fun sendMessage(message: String) {
        DyteLogger.info("DyteChat.sendTextMessage")

        // Permission is checked before emptiness, so sendMessage("") without text permission
        // throws UnsupportedOperationException; only "" is rejected, so a message of spaces
        // passes.
        if (!canSendChatText) {
            DyteLogger.error("sendTextMessage::public_chat_permission_denied")
            throw UnsupportedOperationException("not allowed to send text message")
        }

        if (message.isEmpty()) {
            DyteLogger.error("sendTextMessage::message_can_not_be_empty")
            throw IllegalArgumentException("message can not be empty")
        }

        sendTextMessageSocket(message)
    }

    protected abstract suspend fun sendTextMessageSocket(message: String)

    override suspend fun sendFileMessage(fileUri: Uri) {
        DyteLogger.info("DyteChat.sendFileMessage")

        if (!canSendChatFile) {
            DyteLogger.info("sendFileMessage::chat_permission_denied")
            throw UnsupportedOperationException("not allowed to send file message")
        }

        // A null result from getPlatformFile becomes a generic Exception, so callers cannot tell
        // it apart from upload failures by type.
        val file = platformUtilsProvider.platformUtils.getPlatformFile(fileUri)
            ?: run {
                DyteLogger.info("sendFileMessage::chat_read_file_failed")
                throw Exception("Requested file doesn't exist or is missing read permission")
            }

        sendFileMessageInternal(file)
    }

    override suspend fun sendFileMessage(filePath: String) {
        DyteLogger.info("DyteChat.sendFileMessage")

        if (!canSendChatFile) {
            DyteLogger.info("sendFileMessage::chat_permission_denied")
            throw UnsupportedOperationException("not allowed to send file message")
        }

        // Same checks as the Uri overload, with the file resolved from a path string.
        val file = platformUtilsProvider.platformUtils.getPlatformFile(filePath)
                ?: run {
                    DyteLogger.info("sendFileMessage::chat_read_file_failed")
                    throw Exception("Requested file doesn't exist or is missing read permission")
                }

        sendFileMessageInternal(file)
    }

    override suspend fun sendImageMessage(imageUri: Uri) {
        DyteLogger.info("DyteChat.sendImageMessage")

        if (!canSendChatFile) {
            DyteLogger.error("sendImageMessage::permission_denied")
            throw UnsupportedOperationException("not allowed to send file message")
        }

        val file = platformUtilsProvider.platformUtils.getPlatformFile(imageUri)
            ?: run {
                DyteLogger.error("sendImageMessage::required_argument_image_can_not_be_empty")
                throw Exception("Requested image doesn't exist or is missing read permission")
            }

        sendImageMessageInternal(file)
    }

    override suspend fun sendImageMessage(imagePath: String) {
        DyteLogger.info("DyteChat.sendImageMessage")

        if (!canSendChatFile) {
            DyteLogger.error("sendImageMessage::permission_denied")
            throw UnsupportedOperationException("not allowed to send image message")
        }

        // Unlike the other overloads, this null case throws without logging.
        val file = platformUtilsProvider.platformUtils.getPlatformFile(imagePath)
            ?: run {
                throw Exception("Requested image doesn't exist or is missing read permission")
            }

        sendImageMessageInternal(file)
    }

    private suspend fun sendImageMessageInternal(file: PlatformFile) {
        // Exact string match against ACCEPTED_IMAGE_TYPES, done before any network call; for
        // example "image/gif" or "image/jpg" is rejected here.
        if (file.mimeType !in ACCEPTED_IMAGE_TYPES) {
            DyteLogger.error("sendImageMessage::image_type_not_supported")
            throw UnsupportedOperationException("Unsupported image file found -> ${file.mimeType}")
        }

        // The response supplies putLocation for the upload and getLocation for the message; a null
        // response or a blank value in either aborts the send before anything is uploaded.
        val presignedUrlResponse = presignedUrlApiService.getPresignedUrl2(file.name, roomUUID)
        val putLocation = presignedUrlResponse?.data?.putLocation
        val getLocation = presignedUrlResponse?.data?.getLocation
        if (putLocation.isNullOrBlank() || getLocation.isNullOrBlank()) {
            DyteLogger.error("sendImageMessage::failure_get_presigned_url")
            throw Exception("Failed to upload image")
        }

        // Unlike the file upload, this PUT sets no Content-Type header.
        val uploadImageRequest = httpClient.request {
            url(putLocation)
            setBody(file.content)
            method = HttpMethod.Put
        }

        // Only status 200 counts as success; a 201 or 204 from the storage endpoint would still
        // throw.
        if (uploadImageRequest.status.value != HttpStatusCode.OK.value) {
            DyteLogger.error("sendImageMessage::failure_upload_image_file")
            throw Exception("Failed to upload image")
        }

        // Peers receive the download location, not the upload URL.
        sendImageMessageSocket(getLocation)
    }

    protected abstract suspend fun sendImageMessageSocket(path: String)

    private suspend fun sendFileMessageInternal(file: PlatformFile) {
        val presignedUrlResponse = presignedUrlApiService.getPresignedUrl2(file.name, roomUUID)
        val putLocation = presignedUrlResponse?.data?.putLocation
        val getLocation = presignedUrlResponse?.data?.getLocation
        if (putLocation.isNullOrBlank() || getLocation.isNullOrBlank()) {
            DyteLogger.error("sendFileMessage::failure_get_presigned_url")
            throw Exception("Failed to upload file")
        }

        val uploadFileRequest = httpClient.request {
            url(putLocation)
            // The upload is sent with the file's own MIME type, and no type restriction applies to
            // generic files.
            header(HttpHeaders.ContentType, file.mimeType)
            setBody(file.content)
            method = HttpMethod.Put
        }
        if (uploadFileRequest.status.value != HttpStatusCode.OK.value) {
            DyteLogger.error("sendFileMessage::failure_upload_file")
            throw Exception("Failed to upload file")
        }
        // The name and size come from the resolved PlatformFile, not from the presigned response.
        sendFileMessageSocket(getLocation, file.name, file.size)
    }

    protected abstract suspend fun sendFileMessageSocket(
        fileUrl: String,
        fileName: String,
        fileSize: Long,
    )

    override suspend fun sendTextMessageFromPlugin(message: String) {
        // Plugin-originated text goes through the same permission and empty-message checks as user
        // sends.
        sendMessage(message)
    }

    private fun createPrivateHttpClient(): HttpClient {
        return HttpClient {
            expectSuccess = false
        }
    }

    // Convert epoch timestamp to pretty time
    protected fun Long?.parseTime(): String {
        // Treats the value as epoch seconds and multiplies by 1000 before formatting; for example
        // 1500 becomes 1500000 ms. A null receiver throws IllegalStateException instead of
        // returning a placeholder.
        val platformUtils = platformUtilsProvider.platformUtils
        return this?.let { platformUtils.getUserDisplayableTime(it * 1000) }
            ?: throw IllegalStateException("Message time is null")
    }

    companion object {
        /**
         * Only these two MIME strings are accepted for image messages.
         */
        private val ACCEPTED_IMAGE_TYPES = listOf("image/jpeg", "image/png")
    }
}
