/*
 * Chat message for an image, carrying its link, with its type fixed to IMAGE.
 */
package io.evbenor.core.feat

/**
 * The constructor is internal, so only this module creates image messages.
 */
class DyteImageMessage  internal constructor(
    userId: String,
    displayName: String,
    read: Boolean = false,
    pluginId: String? = null,
    val link: String,
    time: String,
    channelId: String? = null,
    targetUserIds: List<String>? = null,
) : DyteChatMessage(
    userId = userId,
    displayName = displayName,
    read = read,
    pluginId = pluginId,
    type = DyteMessageType.IMAGE,
    time = time,
    channelId = channelId,
    targetUserIds = targetUserIds,
)
