// Part of the stand-in meeting backend: the room chat on the socket service. The history is the
// room's stored messages; a message sent to the room is stored with the sender's token claims and
// pushed to every peer of the room, the sender too (clients add their own message from the push).
package standin

import io.evbenor.core.chat.socketservice.ChatSocketEvent
import socket.chat.ChatMessage
import socket.chat.GetChatMessagesResponse
import socket.chat.SendChatMessageToRoomRequest
import socket.chat.SendChatMessageToRoomResponse
import java.time.Instant
import java.util.UUID

val socketServiceChat: Map<Int, SocketServiceHandler> = mapOf(
    ChatSocketEvent.GET_MESSAGES.id to { peer, _ -> GetChatMessagesResponse(peer.room.socketChat.toList()).encode() },
    ChatSocketEvent.SEND_MESSAGE_TO_ROOM.id to { peer, payload ->
        val request = SendChatMessageToRoomRequest.ADAPTER.decode(payload)
        val message = ChatMessage(
            chat_id = UUID.randomUUID().toString(), user_id = peer.userId, display_name = peer.name,
            payload_type = request.payload_type, payload = request.payload,
            created_at = Instant.now().epochSecond, channel_id = request.channel_id,
        )
        peer.room.socketChat += message
        val push = SendChatMessageToRoomResponse(message).encode()
        peer.room.pushSocket(ChatSocketEvent.SEND_MESSAGE_TO_ROOM.id, push)
        null
    },
)
