package io.evbenor.core.feat

import android.net.Uri
import io.evbenor.core.controllers.Controller

class DyteChat internal constructor(private val controller: Controller) {

    /**
     * Read once at construction, so this reference stays the list the chat controller held at that
     * moment.
     */
    val messages: List<DyteChatMessage> = controller.chatController.messages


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
        controller.chatController.sendMessage(message)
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
        controller.chatController.sendFileMessage(filePath)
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
        controller.chatController.sendImageMessage(filePath)
    }

    /**
     * Sends an image message to the meeting room.
     * @param imageUri - Uri of the image file
     * */
    fun sendImageMessage(imageUri: Uri) {
        // Uri and String overloads go to separate controller calls, so each may read the file in
        // its own way.
        controller.chatController.sendImageMessage(imageUri)
    }

    /**
     * Sends an image message to the meeting room.
     * @param imagePath - Path of the image file
     * */
    fun sendImageMessage(imagePath: String) {
        controller.chatController.sendImageMessage(imagePath)
    }

    /**
     * Sends a file message to the meeting room.
     * @param fileUri - Uri of the file to send
     * */
    fun sendFileMessage(fileUri: Uri) {
        // Takes a Uri, unlike the path-based overloads below it.
        controller.chatController.sendFileMessage(fileUri)
    }

    /**
     * Sends a file message to the meeting room.
     * @param filePath - Path of the file to send
     * */
    fun sendFileMessage(filePath: String) {
        controller.chatController.sendFileMessage(filePath)
    }
}
