/*
 * Converts socket ChatMessage records into the chat feature's message types. It picks the type
 * from payload_type and formats created_at through the injected platform utilities. Every branch
 * copies the sender, channel and target fields the same way, and only the payload handling
 * differs. Any failure is thrown rather than returned, whether it is an unknown type, an
 * unparseable file payload or an unformattable time.
 */
package io.evbenor.core.chat

import io.evbenor.core.feat.DyteChatMessage
import io.evbenor.core.feat.DyteFileMessage
import io.evbenor.core.feat.DyteImageMessage
import io.evbenor.core.feat.DyteTextMessage
import io.evbenor.core.platform.IDytePlatformUtils
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long
import socket.chat.ChatMessage

class ChatMessageMapper(private val timeFormatter: IDytePlatformUtils) {
    fun toDyteChatMessage(socketChatMessage: ChatMessage): DyteChatMessage {
        // Type 0 carries plain text in payload, type 1 carries the image link itself, and type 2
        // carries a JSON object; any other number throws UnsupportedOperationException.
        return when (socketChatMessage.payload_type) {
            0 -> DyteTextMessage(
                userId = socketChatMessage.user_id,
                displayName = socketChatMessage.display_name,
                time =
                parseTime(socketChatMessage.created_at)
                    ?: error("Message time is null"),
                channelId = socketChatMessage.channel_id,
                targetUserIds = socketChatMessage.target_user_ids,
                message = socketChatMessage.payload,
            )

            1 -> DyteImageMessage(
                userId = socketChatMessage.user_id,
                displayName = socketChatMessage.display_name,
                link = socketChatMessage.payload,
                time =
                parseTime(socketChatMessage.created_at)
                    ?: error("Message time is null"),
                channelId = socketChatMessage.channel_id,
                targetUserIds = socketChatMessage.target_user_ids,
            )

            2 -> {
                // Malformed JSON throws here. Below, getValue throws if name, size or link is
                // absent, and reading size throws if that field is not an integer.
                val fileMessagePayload = Json.parseToJsonElement(socketChatMessage.payload).jsonObject
                DyteFileMessage(
                    userId = socketChatMessage.user_id,
                    displayName = socketChatMessage.display_name,
                    name = fileMessagePayload.getValue("name").jsonPrimitive.content,
                    size = fileMessagePayload.getValue("size").jsonPrimitive.long,
                    link = fileMessagePayload.getValue("link").jsonPrimitive.content,

                    time =
                    parseTime(socketChatMessage.created_at)
                        ?: error("Message time is null"),
                    channelId = socketChatMessage.channel_id,
                    targetUserIds = socketChatMessage.target_user_ids,
                )
            }

            else -> throw UnsupportedOperationException("Message type ${socketChatMessage.payload_type} not supported")
        }
    }

    // Timestamp arrives in seconds; the formatter expects milliseconds.
    private fun parseTime(t: Long): String? {
        // Any formatter exception becomes null, which each caller turns into an
        // IllegalStateException through error(); for example, created_at 1700000000 is passed on
        // as 1700000000000.
        return try {
            timeFormatter.getUserDisplayableTime(t * 1000)
        } catch (e: Exception) {
            null
        }
    }
}
