/*
 * Numbers the chat-channel socket events: each entry's id comes from the shared base 4 and its own
 * slug, through SocketServiceUtils.
 */
package io.evbenor.core.chat.channel

import io.evbenor.core.socket.socketservice.SocketServiceUtils

enum class ChatChannelSocketEvent(slug: Int) {
  CREATE_CHAT_CHANNEL(0),
  GET_CHAT_CHANNEL(1),
  DEPRECATED_GET_ALL_CHAT_CHANNELS(2),
  GET_CHANNEL_MEMBERS(3),
  UPDATE_CHAT_CHANNEL(4);

  /**
   * Declared above id, so it is already set when id is computed from it.
   */
  private val base = 4
  val id: Int = SocketServiceUtils.generateSocketEventId(base, slug)
}
