/*
 * Chat message for a shared file, carrying name, link and size, with its type fixed to FILE.
 */
package io.evbenor.core.feat

/**
 * read defaults to false, and pluginId, channelId and targetUserIds default to null.
 */
class DyteFileMessage(
    userId: String,
    displayName: String,
    read: Boolean = false,
    pluginId: String? = null,
    val name: String,
    time: String,
    val link: String,
    val size: Long,
    channelId: String? = null,
    targetUserIds: List<String>? = null,
) : DyteChatMessage(
    userId = userId,
    displayName = displayName,
    read = read,
    pluginId = pluginId,
    type = DyteMessageType.FILE,
    time = time,
    channelId = channelId,
    targetUserIds = targetUserIds,
)
