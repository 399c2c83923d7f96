/*
 * Keeps the chat message list and forwards each send to the chat controller fetched from the
 * container on every call. Internal code fills the list, and toMap encodes each message with
 * encodeDyteChatMessage.
 */
package io.evbenor.core.models

import io.evbenor.core.controllers.IControllerContainer

class DyteChat internal constructor(private val controllerContainer: IControllerContainer) {
    val messages = arrayListOf<DyteChatMessage>()

    /**
     * Replaces the whole history, so an empty list clears it.
     */
    internal fun addMessages(messages: List<DyteChatMessage>) {
        this.messages.clear()
        this.messages.addAll(messages)
    }

    internal fun addMessage(message: DyteChatMessage) {
        this.messages.add(message)
    }

    fun toMap(): List<Map<String, Any?>> {
        return messages.map { encodeDyteChatMessage(it) }
    }

    fun sendTextMessage(message: String): DyteActionResult {
        return controllerContainer.getChatController().sendMessage(message)
    }

    fun sendFileMessage(filePath: String, fileName: String): DyteActionResult {
        return controllerContainer.getChatController().sendFileMessage(fileName, filePath)
    }

    /**
     * Images go through the same sendFileMessage call as files, with fileName before filePath.
     */
    fun sendImageMessage(filePath: String, fileName: String): DyteActionResult {
        return controllerContainer.getChatController().sendFileMessage(fileName, filePath)
    }
}
