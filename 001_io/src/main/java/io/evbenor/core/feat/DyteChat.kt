package io.evbenor.core.feat

import android.net.Uri
import io.evbenor.core.chat.BaseChatController
import io.evbenor.core.chat.channel.ChatChannelController
import io.evbenor.core.controllers.Controller
import io.evbenor.core.controllers.IChatController
import io.evbenor.core.socket.events.payloadmodel.inbound.WebSocketChatMessage
import io.evbenor.core.socket.events.payloadmodel.inbound.WebSocketChatMessagesModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class DyteChat private constructor(private val chatController: IChatController) {
    internal constructor(controller: Controller) : this(controller.chatController)

    /**
     * The newer chat controllers send to the room when given no peer ids and take their messages
     * from their own socket; file and image sends run on scope.
     */
    internal constructor(
        chatController: BaseChatController,
        chatChannelController: ChatChannelController?,
        scope: CoroutineScope,
    ) : this(object : IChatController {
        override suspend fun loadChatMessages() = chatController.loadChatMessages()
        override val messages get() = chatController.messages
        override fun handleChatMessages(dyteChatMessages: WebSocketChatMessagesModel) {}
        override fun handleNewChatMessage(dyteChatMessage: WebSocketChatMessage) {}
        override fun sendMessage(message: String) {
            chatController.sendMessageToPeers(message, emptyList())?.let { throw Exception(it.message) }
        }
        override fun sendImageMessage(imageUri: Uri) { scope.launch { chatController.sendImageMessageToPeers(imageUri, emptyList()) } }
        override fun sendImageMessage(imagePath: String) { scope.launch { chatController.sendImageMessageToPeers(imagePath, emptyList()) } }
        override fun sendFileMessage(fileUri: Uri) { scope.launch { chatController.sendFileMessageToPeers(fileUri, emptyList()) } }
        override fun sendFileMessage(filePath: String) { scope.launch { chatController.sendFileMessageToPeers(filePath, emptyList()) } }
    })

    /** The chat controller's list, read on each access. */
    val messages: List<DyteChatMessage>
        get() = chatController.messages


    /**
     * Each entry carries the common keys plus type-specific keys, as built by
     * encodeDyteChatMessage.
     */
    fun toMap() = messages.map { message ->
        encodeDyteChatMessage(message)
    }

    /**
     * Sends a text message to the meeting room.
     * @param message - Text message to send.
     * */
    @Throws(Exception::class)
    fun sendTextMessage(message: String) {
        chatController.sendMessage(message)
    }

    /**
     * Sends a file message to the meeting room.
     * @param filePath - Path of the file to send.
     * @param fileName - Name of the file to send. *No longer required*
     * This method will be removed in next version of the SDK.
     * */
    @Throws(Exception::class)
    @Deprecated("Sending a file message no longer needs fileName parameter. This method will be removed in next version of the SDK.",
        ReplaceWith("sendFileMessage(fileUri: Uri)"))
    /**
     * fileName is ignored; only filePath reaches the controller, the same as
     * sendFileMessage(filePath).
     */
    fun sendFileMessage(filePath: String, fileName: String) {
        chatController.sendFileMessage(filePath)
    }

    /**
     * Sends an image message to the meeting room.
     * @param filePath - Path of the file to send.
     * @param fileName - Name of the file to send. *No longer required*
     * This method will be removed in next version of the SDK.
     * */
    @Throws(Exception::class)
    @Deprecated("Sending an image message no longer needs fileName parameter. This method will be removed in next version of the SDK.",
            ReplaceWith("sendImageMessage(imageUri: Uri)"))
    /**
     * fileName is ignored; this forwards to the same call as sendImageMessage(imagePath).
     */
    fun sendImageMessage(filePath: String, fileName: String) {
        chatController.sendImageMessage(filePath)
    }

    /**
     * Sends an image message to the meeting room.
     * @param imageUri - Uri of the image file
     * */
    fun sendImageMessage(imageUri: Uri) {
        // Uri and String overloads go to separate controller calls, so each may read the file in
        // its own way.
        chatController.sendImageMessage(imageUri)
    }

    /**
     * Sends an image message to the meeting room.
     * @param imagePath - Path of the image file
     * */
    fun sendImageMessage(imagePath: String) {
        chatController.sendImageMessage(imagePath)
    }

    /**
     * Sends a file message to the meeting room.
     * @param fileUri - Uri of the file to send
     * */
    fun sendFileMessage(fileUri: Uri) {
        // Takes a Uri, unlike the path-based overloads below it.
        chatController.sendFileMessage(fileUri)
    }

    /**
     * Sends a file message to the meeting room.
     * @param filePath - Path of the file to send
     * */
    fun sendFileMessage(filePath: String) {
        chatController.sendFileMessage(filePath)
    }
}
