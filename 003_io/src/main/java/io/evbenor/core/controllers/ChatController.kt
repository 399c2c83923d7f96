/*
 * Keeps the meeting chat in step with the socket. It fetches the chat history, turns incoming
 * socket chat payloads into typed text, image or file messages held in one shared DyteChat, and
 * triggers events for them. Outgoing text is checked against presets and then sent as a JSON
 * object over the socket. Files are first uploaded over HTTP to a presigned put location and then
 * announced with their get location. Every inbound path goes through addMessage, which builds the
 * typed model and stores it, so callers only choose which event to trigger.
 */
package io.evbenor.core.controllers

import io.evbenor.core.models.DyteActionResult
import io.evbenor.core.models.DyteChat
import io.evbenor.core.models.DyteChatMessage
import io.evbenor.core.models.DyteFileMessage
import io.evbenor.core.models.DyteImageMessage
import io.evbenor.core.models.DyteTextMessage
import io.evbenor.core.network.PresignedUrlApiService
import io.evbenor.core.socket.events.OutboundMeetingEventType
import io.evbenor.core.socket.events.payloadmodel.inbound.WebSocketChatMessage
import io.evbenor.core.socket.events.payloadmodel.inbound.WebSocketChatMessagesModel
import io.ktor.client.HttpClient
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.logging.LogLevel
import io.ktor.client.plugins.logging.Logger
import io.ktor.client.plugins.logging.Logging
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.serialization.kotlinx.json.json
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

internal class ChatController(controllerContainer: IControllerContainer) :
    BaseController(controllerContainer), IChatController {

    override fun init() {}

    /**
     * Shared store for every message that addMessage converts, whether it comes from history or
     * from live socket events.
     */
    override val dyteChat: DyteChat = DyteChat(controllerContainer)

    override fun loadChatMessages() {
        val chatMessagesResponse = controllerContainer.socketController.sendMessageSync(
            OutboundMeetingEventType.GET_CHAT_MESSAGES,
            null
        )

        // When the response equals "NO ACK", the method returns early, so the chat is not changed
        // and no event is triggered.
        if (chatMessagesResponse == "NO ACK")
            return

        println("DyteMobileClient | ChatController loadChatMessages $chatMessagesResponse")
        val parsedResponse = controllerContainer.socketMessageResponseParser.parseResponse(
            chatMessagesResponse
        )

        // The parsed payload must be a WebSocketChatMessagesModel; a payload of any other type
        // throws ClassCastException at this cast.
        val chatMessages: WebSocketChatMessagesModel =
            parsedResponse.payload as WebSocketChatMessagesModel
        val messagesToTrigger = ArrayList<DyteChatMessage>()
        // A null messages list adds nothing, so messagesToTrigger stays empty.
        chatMessages.messages?.let {
            for (message in it) {
                val addedMessage = addMessage(webSocketChatMessage = message)
                addedMessage?.let { msg ->
                    messagesToTrigger.add(msg)
                }
            }
        }
        dyteChat.addMessages(messages = messagesToTrigger)
        if (dyteChat.messages.isNotEmpty()) {
            controllerContainer.eventController.triggerEvent(
                DyteEventType.OnMeetingMessagesReceived(messagesToTrigger)
            )
        }
    }

    /**
     * Unlike loadChatMessages, which triggers one batch event, this triggers a separate
     * OnNewMeetingMessageReceived for each message that converts. Messages of unsupported types
     * are only logged.
     */
    override fun handleChatMessages(dyteChatMessages: WebSocketChatMessagesModel) {
        dyteChatMessages.messages?.forEach {
            val dyteChatMessage = addMessage(webSocketChatMessage = it)
            if (dyteChatMessage != null) {
                controllerContainer.eventController.triggerEvent(
                    DyteEventType.OnNewMeetingMessageReceived(
                        dyteChatMessage
                    )
                )
            }
        }
    }

    /**
     * Single-message form of handleChatMessages: it triggers the event only when addMessage
     * returns a model.
     */
    override fun handleNewChatMessage(dyteChatMessage: WebSocketChatMessage) {
        val chatMessage = addMessage(webSocketChatMessage = dyteChatMessage)
        if (chatMessage != null) {
            controllerContainer.eventController.triggerEvent(
                DyteEventType.OnNewMeetingMessageReceived(
                    chatMessage
                )
            )
        }
    }

    /*
    * Converts a socket chat message into its typed model and stores it in the chat.
    * Returns null for unsupported message types.
    * */
    private fun addMessage(webSocketChatMessage: WebSocketChatMessage): DyteChatMessage? {
        var dyteChatMessage: DyteChatMessage? = null

        when (webSocketChatMessage.type) {
            // text
            0 -> {
                // A text message needs both message and time. A null message throws
                // IllegalArgumentException from requireNotNull, and a null time throws
                // NullPointerException, both before anything is stored.
                dyteChatMessage = DyteTextMessage(
                    webSocketChatMessage.userId,
                    webSocketChatMessage.displayName,
                    false,
                    null,
                    requireNotNull(webSocketChatMessage.message),
                    controllerContainer.platformUtilsProvider.getPlatformUtils().getUserDisplayableTime(
                        webSocketChatMessage.time!!
                    )
                )
                dyteChat.addMessage(dyteChatMessage)
            }
            // image
            1 -> {
                println("DyteMobileClient | ChatController addMessage adding image")
                // A missing link becomes an empty string, so the image message is still stored.
                // The time is still required and throws if it is null.
                dyteChatMessage = DyteImageMessage(
                    webSocketChatMessage.userId,
                    webSocketChatMessage.displayName,
                    false,
                    null,
                    webSocketChatMessage.link ?: "",
                    null, null,
                    controllerContainer.platformUtilsProvider.getPlatformUtils().getUserDisplayableTime(
                        webSocketChatMessage.time!!
                    )
                )
                dyteChat.addMessage(dyteChatMessage)
            }
            // file
            2 -> {
                println("DyteMobileClient | ChatController addMessage adding file")
                // The same link, or an empty string when it is null, fills both of these two
                // constructor parameters.
                dyteChatMessage = DyteFileMessage(
                    webSocketChatMessage.userId,
                    webSocketChatMessage.displayName,
                    false,
                    null,
                    webSocketChatMessage.link ?: "",
                    webSocketChatMessage.link ?: "",
                    controllerContainer.platformUtilsProvider.getPlatformUtils().getUserDisplayableTime(
                        webSocketChatMessage.time!!
                    )
                )
                dyteChat.addMessage(dyteChatMessage)
            }
            else -> {
                // Nothing is stored and the method returns null, so callers skip the event for
                // this message.
                controllerContainer.loggerController.traceError("message type not supported $webSocketChatMessage")
            }
        }

        return dyteChatMessage
    }

    override fun sendMessage(message: String): DyteActionResult {
        /*
            checking presets
         */
        if (!controllerContainer.presetController.canSendChatText()) {
            return DyteActionResult.ActionNotPermitted
        }

        // The keys and the type 0 match what addMessage reads, so receivers rebuild this as a
        // DyteTextMessage.
        val chatMessage = hashMapOf<String, JsonElement>().apply {
            this["message"] = JsonPrimitive(message)
            this["userId"] = JsonPrimitive(controllerContainer.metaController.peerId)
            this["displayName"] = JsonPrimitive(controllerContainer.metaController.displayName)
            this["type"] = JsonPrimitive(0)
            this["time"] = JsonPrimitive(
                controllerContainer.platformUtilsProvider.getPlatformUtils().getCurrentTime()
            )
        }

        controllerContainer.socketController.sendMessageSync(
            OutboundMeetingEventType.SEND_CHAT_MESSAGE,
            JsonObject(chatMessage)
        )

        // the socket response is not checked, success is assumed
        return DyteActionResult.Success
    }

    override fun sendFileMessage(fileName: String, filePath: String): DyteActionResult {
        if (!controllerContainer.presetController.canSendChatFile()) {
            return DyteActionResult.ActionNotPermitted
        }

        // Blocks the calling thread until the presigned URL request finishes. A new
        // PresignedUrlApiService is built from baseUrl on every call.
        val result = runBlocking(Dispatchers.Default) {
            val presignedUrlService = PresignedUrlApiService(controllerContainer.metaController.baseUrl)
            presignedUrlService.getPresignedUrl(fileName, controllerContainer.metaController.roomName)
        }
        // A null result or null data leaves both locations null, which leads to the ActionFailed
        // return below.
        val putLocation = result?.data?.putLocation
        val getLocation = result?.data?.getLocation

        // Without a put location nothing is uploaded or sent, and the action fails.
        if (null != putLocation) {
            // Runs on the calling thread until the file content has been read and the PUT request
            // has completed.
            runBlocking {
                val content =
                    controllerContainer.platformUtilsProvider.getPlatformUtils().getFileContent(filePath)
                // A fresh HttpClient is built for each upload.
                val client = HttpClient {
                    install(Logging) {
                        logger = Logger.SIMPLE
                        // The HTTP logging level follows the platform logger: ALL when it is
                        // enabled, otherwise NONE.
                        level = if (controllerContainer.platformUtilsProvider.getLogger().isLoggerEnabled()) {
                            LogLevel.ALL
                        } else {
                            LogLevel.NONE
                        }
                    }
                    install(ContentNegotiation) {
                        json(Json {
                            prettyPrint = true;isLenient = true;ignoreUnknownKeys = true
                        })
                    }
                    // Each limit is 30000 ms, which is 30 seconds, for the socket, the whole
                    // request and the connection.
                    install(HttpTimeout) {
                        // in milli seconds
                        socketTimeoutMillis = 30000
                        requestTimeoutMillis = 30000
                        connectTimeoutMillis = 30000
                    }
                }


                // The PUT response is not inspected, so the announcement below is sent whenever
                // this request completes without throwing.
                client.put(putLocation) {
                    setBody(content)
                }
            }

            val chatMessage = hashMapOf<String, JsonElement>().apply {
                this["userId"] = JsonPrimitive(controllerContainer.metaController.peerId)
                this["displayName"] = JsonPrimitive(controllerContainer.metaController.displayName)
                // A file upload is announced with type 2, which addMessage on receivers maps to
                // DyteFileMessage.
                this["type"] = JsonPrimitive(2)
                // The link is the get location, not the put location, so receivers download from
                // where the file can be read. A null getLocation becomes JSON null.
                this["link"] = JsonPrimitive(getLocation)
                this["time"] = JsonPrimitive(
                    controllerContainer.platformUtilsProvider.getPlatformUtils().getCurrentTime()
                )
            }

            controllerContainer.socketController.sendMessageSync(
                OutboundMeetingEventType.SEND_CHAT_MESSAGE,
                JsonObject(chatMessage)
            )
            // Success means the upload request completed and the announcement was sent. The socket
            // response is not checked.
            return DyteActionResult.Success
        }
        // Reached only when no put location came back, so no file was read and no message was
        // sent.
        return DyteActionResult.ActionFailed("file upload failed", IllegalStateException("no upload location for $fileName"))
    }
}
