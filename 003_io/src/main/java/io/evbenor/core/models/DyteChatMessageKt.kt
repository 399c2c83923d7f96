/*
 * Flattens a chat message into a string-keyed map: the shared fields first, then the fields of its
 * subclass. The type is stored as the enum constant name, and time is never written.
 */
@file:JvmName("DyteChatMessageKt")

package io.evbenor.core.models

internal fun encodeDyteChatMessage(message: DyteChatMessage): Map<String, Any?> {
    val chatMessageMap = hashMapOf<String, Any?>()
    chatMessageMap["displayName"] = message.displayName
    chatMessageMap["type"] = message.type.name
    chatMessageMap["read"] = message.read
    chatMessageMap["userId"] = message.userId
    chatMessageMap["pluginId"] = message.pluginId
    // Checks run in order and stop at the first match; any other message class gets only the
    // shared keys.
    if(message is DyteFileMessage) {
        chatMessageMap["fileUri"] = message.fileUri
        chatMessageMap["name"] = message.name
    } else if(message is DyteTextMessage) {
        chatMessageMap["message"] = message.message
    } else if(message is DyteImageMessage) {
        chatMessageMap["fileName"] = message.fileName
        chatMessageMap["fileUri"] = message.fileUri
        chatMessageMap["link"] = message.link
    }
    return chatMessageMap
}
