/*
 * Lists the chat operations sent over the socket service, each turning its slug into a wire event
 * id.
 */
package io.evbenor.core.chat.socketservice

import io.evbenor.core.socket.socketservice.SocketServiceUtils

internal enum class ChatSocketEvent(slug: Int) {
    GET_MESSAGES(0),
    SEND_MESSAGE_TO_ROOM(1),
    SEND_MESSAGE_TO_PEERS(2),
    EDIT_MESSAGE(3),
    DELETE_MESSAGE(4),
    GET_PAGINATED_MESSAGES(5),
    SEND_MESSAGE_TO_CHANNEL(6),
    SEARCH_CHANNEL_MESSAGES(7),
    GET_ALL_CHAT_CHANNELS(8),
    MARK_CHANNEL_INDEX_AS_READ(9),
    ;

    private val base = 1

    /**
     * Every entry shares a base of 1, so the generated id varies only with the slug.
     */
    val id: Int = SocketServiceUtils.generateSocketEventId(base, slug)
}
