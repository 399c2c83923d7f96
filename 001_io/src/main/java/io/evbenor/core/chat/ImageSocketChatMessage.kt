/*
 * A chat message that holds an image link; it fixes the type to IMAGE and passes every other
 * field, with the same defaults as file messages, to the base.
 */
package io.evbenor.core.chat

class ImageSocketChatMessage(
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
    MessageType.IMAGE,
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
