/*
 * Text chat message that carries its body in message and passes the shared metadata to
 * SocketChatMessage, with the type fixed to MessageType.TEXT.
 */
package io.evbenor.core.chat

/**
 * Only userId, displayName, time and id are required, and the other flags default to false or
 * null.
 */
class TextSocketChatMessage(
        val message: String,
        userId: String,
        displayName: String,
        time: Long,
        id: String,
        edited: Boolean = false,
        read: Boolean = false,
        pluginId: String? = null,
        pinned: Boolean = false,
        targetUserIds: List<String>? = null,
) : SocketChatMessage(
        MessageType.TEXT,
        userId,
        displayName,
        time,
        id,
        edited,
        read,
        pluginId,
        pinned,
        targetUserIds
)
