/*
 * Declares the chat contract: the exposed DyteChat model, handling of inbound socket message lists
 * and single new messages, and sending text or files with a DyteActionResult.
 */
package io.evbenor.core.controllers

import io.evbenor.core.models.DyteActionResult
import io.evbenor.core.models.DyteChat
import io.evbenor.core.socket.events.payloadmodel.inbound.WebSocketChatMessage
import io.evbenor.core.socket.events.payloadmodel.inbound.WebSocketChatMessagesModel

internal interface IChatController {
    val dyteChat: DyteChat

    fun loadChatMessages()
    fun handleChatMessages(dyteChatMessages: WebSocketChatMessagesModel)
    fun handleNewChatMessage(dyteChatMessage: WebSocketChatMessage)

    fun sendMessage(message: String): DyteActionResult
    fun sendFileMessage(fileName: String, filePath: String): DyteActionResult
}
