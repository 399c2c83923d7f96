/*
 * Chat message that carries plain text; it passes its fields to DyteChatMessage and fixes the type
 * to TEXT.
 */
package io.evbenor.core.feat

class DyteTextMessage(
    userId: String,
    displayName: String,
    read: Boolean = false,
    pluginId: String? = null,
    val message: String,
    time: String,
    channelId: String? = null,
    targetUserIds: List<String>? = null,
) : DyteChatMessage(
    userId,
    displayName,
    read,
    pluginId,
    DyteMessageType.TEXT,
    time,
    channelId,
    targetUserIds,
)
