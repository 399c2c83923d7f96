/*
 * Sealed base for chat messages, so a when over its subclasses can be exhaustive; MessageType
 * holds the numeric codes 0 text, 1 image and 2 file, which the mapper switches on.
 */
package io.evbenor.core.chat

sealed class SocketChatMessage(
    val type: MessageType,
    val userId: String,
    val displayName: String,
    val time: Long,
    val id: String,
    val edited: Boolean,
    val read: Boolean,
    val pluginId: String?,
    val pinned: Boolean,
    val targetUserIds: List<String>?
) {
    enum class MessageType(val type: Int) { TEXT(0), IMAGE(1), FILE(2) }
}
