/*
 * Defines the base chat message that the file, image and text subtypes extend, and flattens any of
 * them into a string-keyed map.
 */
package io.evbenor.core.feat

open class DyteChatMessage(
    val userId: String,
    val displayName: String,
    val read: Boolean,
    val pluginId: String?,
    val type: DyteMessageType,
    val time: String,
    val channelId: String? = null,
    val targetUserIds: List<String>? = null,
)

/**
 * Common fields are written first and the subtype adds its own keys, so a file message also gets
 * name, link and size; channelId and targetUserIds are never written.
 */
fun encodeDyteChatMessage(message: DyteChatMessage): Map<String, Any?> {
    val chatMessageMap = HashMap<String, Any?>()

    chatMessageMap["displayName"] = message.displayName
    chatMessageMap["type"] = message.type.name
    chatMessageMap["read"] = message.read
    chatMessageMap["user"] = message.userId
    chatMessageMap["pluginId"] = message.pluginId
    chatMessageMap["time"] = message.time

    /**
     * Any other subclass gets only the common keys.
     */
    when (message) {
        is DyteFileMessage -> {
            chatMessageMap["name"] = message.name
            chatMessageMap["link"] = message.link
            chatMessageMap["size"] = message.size
        }
        is DyteTextMessage -> {
            chatMessageMap["message"] = message.message
        }
        is DyteImageMessage -> {
            chatMessageMap["link"] = message.link
        }
    }

    return chatMessageMap
}
