/*
 * Converts chat messages from two incoming formats into SocketChatMessage subclasses. Both
 * functions switch on the numeric type code, 0 text, 1 image and 2 file, and throw
 * UnsupportedOperationException for any other code. The first format is read field by field, with
 * defaults for some missing values; the second format keeps the content in a single payload
 * string.
 */
package io.evbenor.core.chat

import io.evbenor.core.socket.events.payloadmodel.inbound.WebSocketChatMessage
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long
import socket.chat.ChatMessage

object SocketChatMessageMapper {
    /**
     * In this format the id is never read from the message, so every result gets the same constant
     * id instead of the message's own.
     */
    fun fromSocketIoChatMessage(socketIoChatMessage: WebSocketChatMessage): SocketChatMessage =
        when (socketIoChatMessage.type) {
            // error() throws IllegalStateException, so a text message that lacks its body or its
            // time cannot be mapped at all.
            0 -> TextSocketChatMessage(
                message = socketIoChatMessage.message ?: error("Text message is null"),
                userId = socketIoChatMessage.userId,
                displayName = socketIoChatMessage.displayName,
                time = socketIoChatMessage.time ?: error("Message time is null"),
                id = ""
            )

            // Only time is required here; a missing link is replaced by a default instead of
            // failing.
            1 -> ImageSocketChatMessage(
                link = socketIoChatMessage.link ?: "",
                userId = socketIoChatMessage.userId,
                displayName = socketIoChatMessage.displayName,
                time = socketIoChatMessage.time ?: error("Message time is null"),
                id = ""
            )

            // Example: a type-2 message with no name, size or link still maps, with size 0, as
            // long as its time is present.
            2 -> FileSocketChatMessage(
                name = socketIoChatMessage.name ?: "",
                size = socketIoChatMessage.size ?: 0,
                link = socketIoChatMessage.link ?: "",
                userId = socketIoChatMessage.userId,
                displayName = socketIoChatMessage.displayName,
                time = socketIoChatMessage.time ?: error("Message time is null"),
                id = ""
            )

            else -> throw UnsupportedOperationException("Message type ${socketIoChatMessage.type} not supported")
        }

    /**
     * Every field here is taken directly from the message, with chat_id as the id and created_at
     * as the time, so no field falls back to a default.
     */
    fun fromSocketServiceChatMessage(socketServerChatMessage: ChatMessage): SocketChatMessage {
        return when (socketServerChatMessage.payload_type) {
            // The payload is the message text for type 0 and the image link itself for type 1.
            0 -> TextSocketChatMessage(
                message = socketServerChatMessage.payload,
                userId = socketServerChatMessage.user_id,
                displayName = socketServerChatMessage.display_name,
                time = socketServerChatMessage.created_at,
                id = socketServerChatMessage.chat_id
            )

            1 -> ImageSocketChatMessage(
                link = socketServerChatMessage.payload,
                userId = socketServerChatMessage.user_id,
                displayName = socketServerChatMessage.display_name,
                time = socketServerChatMessage.created_at,
                id = socketServerChatMessage.chat_id
            )

            2 -> {
                // For files the payload is a JSON object; parseToJsonElement throws on malformed
                // JSON, and jsonObject throws if the element is not an object.
                val fileMessagePayload = Json.parseToJsonElement(socketServerChatMessage.payload).jsonObject
                // getValue throws NoSuchElementException for a missing key, and long throws if
                // size is not numeric, so name, size and link are all required. Example: a payload
                // with name "a.pdf", size 1024 and a link maps to a file message with size 1024.
                FileSocketChatMessage(
                    name = fileMessagePayload.getValue("name").jsonPrimitive.content,
                    size = fileMessagePayload.getValue("size").jsonPrimitive.long,
                    link = fileMessagePayload.getValue("link").jsonPrimitive.content,
                    userId = socketServerChatMessage.user_id,
                    displayName = socketServerChatMessage.display_name,
                    time = socketServerChatMessage.created_at,
                    id = socketServerChatMessage.chat_id
                )
            }

            else -> throw UnsupportedOperationException("Message type ${socketServerChatMessage.payload_type} not supported")
        }
    }
}
