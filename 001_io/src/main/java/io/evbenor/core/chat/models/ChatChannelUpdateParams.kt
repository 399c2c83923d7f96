/*
 * Channel fields an update may carry; each defaults to null, so callers pass only those they set.
 */
package io.evbenor.core.chat.models

data class ChatChannelUpdateParams(
  val displayName: String? = null,
  val displayPictureUrl: String? = null,
  val memberIds: List<String>? = null,
  val visibility: ChatChannel.ChannelVisibility? = null
)
