/*
 * Chat operations for one room: loading and reading history, sending text, sending images or files
 * by Uri or path, and setting the room id.
 */
package io.evbenor.core.controllers.chat

import android.net.Uri
import io.evbenor.core.feat.DyteChatMessage

interface IChatController {
    suspend fun loadChatMessages()
    fun getMessages(): List<DyteChatMessage>
    suspend fun sendMessage(message: String)
    suspend fun sendImageMessage(imageUri: Uri)
    suspend fun sendImageMessage(imagePath: String)
    suspend fun sendFileMessage(fileUri: Uri)
    suspend fun sendFileMessage(filePath: String)
    fun setRoomUUID(uuid: String)
}
