/*
 * Declares suspending chat-channel operations: loading channels, creating or updating one, listing
 * its members, and sending text, image or file messages. Create, update and member lookup return a
 * Result with a String error, while the send methods return nothing.
 */
package io.evbenor.core.chat.channel

import android.net.Uri
import io.evbenor.core.Result
import io.evbenor.core.chat.models.ChatChannel
import io.evbenor.core.chat.models.ChatChannelUpdateParams
import io.evbenor.core.models.DyteParticipant

interface ChatChannelController {
  val channels: List<ChatChannel>
  suspend fun loadAllChatChannels()

  /**
   * isDirectMessage is a plain Boolean here, although ChatChannel stores it as nullable.
   */
  suspend fun createChannel(
    name: String,
    memberIds: List<String>,
    displayPictureUrl: String?,
    visibility: ChatChannel.ChannelVisibility,
    isDirectMessage: Boolean
  ): Result<ChatChannel, String>

  suspend fun updateChannel(
    channelId: String, channelUpdateParams: ChatChannelUpdateParams
  ): Result<ChatChannel, String>

  suspend fun getChannelMembers(channelId: String): Result<List<DyteParticipant>, String>

  suspend fun sendTextMessageToChannel(channelId: String, message: String)

  suspend fun sendImageMessageToChannel(channelId: String, imageUri: Uri)

  suspend fun sendFileMessageToChannel(channelId: String, fileUri: Uri)
}
