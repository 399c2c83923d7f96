/*
 * Contract for socket chat: a single message listener for incoming room messages, plus suspending
 * calls that fetch message history and send text, image or file messages.
 */
package io.evbenor.core.chat

interface ChatSocketHandler {
    interface OnMessageListener {
        fun onMessageToRoom(message: SocketChatMessage)
    }
    fun setOnMessageListener(listener: OnMessageListener)
    fun removeOnMessageListener()
    suspend fun getChatMessages(): List<SocketChatMessage>
    suspend fun sendTextMessage(message: String)
    suspend fun sendImageMessage(imageUrl: String)
    suspend fun sendFileMessage(fileUrl: String, fileName: String, fileSize: Long)
}
