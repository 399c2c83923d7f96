package io.evbenor.core.feat

/**
 * Message type is always fixed to TEXT; only the text body is added to the base chat message.
 */
class DyteTextMessage(
    userId: String,
    displayName: String,
    read: Boolean,
    pluginId: String?,
    val message: String,
    time: String
) : DyteChatMessage(
    userId,
    displayName,
    read,
    pluginId,
    DyteMessageType.TEXT,
    time
)
