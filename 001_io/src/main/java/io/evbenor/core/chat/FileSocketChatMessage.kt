/*
 * A chat message that carries a file's name, size and link; it fixes the type to FILE, and by
 * default the flags are false and the optional fields are null.
 */
package io.evbenor.core.chat

class FileSocketChatMessage(
    val name: String,
    val size: Long,
    val link: String,
    userId: String,
    displayName: String,
    time: Long,
    id: String,
    edited: Boolean = false,
    read: Boolean = false,
    pluginId: String? = null,
    pinned: Boolean = false,
    targetUserIds: List<String>? = null
) : SocketChatMessage(
    MessageType.FILE,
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
