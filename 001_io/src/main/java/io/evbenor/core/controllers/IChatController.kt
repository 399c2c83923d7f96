/*
 * Declares the chat operations: loading and exposing the message list, taking in socket payloads,
 * and sending text, images and files.
 */
package io.evbenor.core.controllers

import android.net.Uri
import io.evbenor.core.feat.DyteChatMessage
import io.evbenor.core.socket.events.payloadmodel.inbound.WebSocketChatMessage
import io.evbenor.core.socket.events.payloadmodel.inbound.WebSocketChatMessagesModel

interface IChatController {
    suspend fun loadChatMessages()
    val messages: List<DyteChatMessage>

    /**
     * Socket input arrives either as a batch model or as one new message.
     */
    fun handleChatMessages(dyteChatMessages: WebSocketChatMessagesModel)
    fun handleNewChatMessage(dyteChatMessage: WebSocketChatMessage)

    fun sendMessage(message: String)
    fun sendImageMessage(imageUri: Uri)
    fun sendImageMessage(imagePath: String)
    fun sendFileMessage(fileUri: Uri)
    fun sendFileMessage(filePath: String)
}
