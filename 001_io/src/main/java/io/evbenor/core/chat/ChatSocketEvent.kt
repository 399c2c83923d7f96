/*
 * Lists the chat socket operations; each entry's id comes from
 * SocketServiceUtils.generateSocketEventId, using the shared base 1 and the entry's slug 0 to 4.
 */
package io.evbenor.core.chat

import io.evbenor.core.socket.socketservice.SocketServiceUtils

enum class ChatSocketEvent(
    slug: Int
) {
    GET_MESSAGES(0),
    SEND_MESSAGE_TO_ROOM(1),
    SEND_MESSAGE_TO_PEERS(2),
    EDIT_MESSAGE(3),
    DELETE_MESSAGE(4);

    private val base = 1
    val id = SocketServiceUtils.generateSocketEventId(base, slug)
}
