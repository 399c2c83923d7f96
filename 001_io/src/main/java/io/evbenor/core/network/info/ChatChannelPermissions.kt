/*
 * Turns the chat-channel section of a participant preset into flat permissions: who may create,
 * delete and update channels, and whether all channels can be read.
 * getChatChannelPermissionsFromV2 walks the optional preset path. It maps each preset value
 * through fromPreset, which translates one-to-one between two enums with the same four values.
 */
package io.evbenor.core.network.info

import io.evbenor.core.network.models.ParticipantChatPreset
import io.evbenor.core.network.models.ParticipantPreset

data class ChatChannelPermissions(
    val createPermission: ChatChannelPermission,
    val deletePermission: ChatChannelPermission,
    val updatePermission: ChatChannelPermission,
    val canReadAll: Boolean,
) {
    companion object {
        /**
         * Returns null when permissions, chat or channel is missing; otherwise each field comes
         * straight from the channel preset, so canCreate PUBLIC gives createPermission PUBLIC.
         */
        fun getChatChannelPermissionsFromV2(participantPreset: ParticipantPreset): ChatChannelPermissions? {
            return participantPreset.permissions?.chat?.channel?.let { channelPreset ->
                ChatChannelPermissions(
                    createPermission = ChatChannelPermission.fromPreset(channelPreset.canCreate),
                    deletePermission = ChatChannelPermission.fromPreset(channelPreset.canDelete),
                    updatePermission = ChatChannelPermission.fromPreset(channelPreset.canUpdate),
                    canReadAll = channelPreset.canReadAll,
                )
            }
        }
    }

    enum class ChatChannelPermission {
        NONE, PRIVATE, PUBLIC, ALL;

        internal companion object {
            /**
             * The when has no else branch, so a new value in the preset enum stops this compiling
             * until it is mapped.
             */
            fun fromPreset(channelPresetPermission: ParticipantChatPreset.ChatChannelPreset.ChannelPermission): ChatChannelPermission {
                return when (channelPresetPermission) {
                    ParticipantChatPreset.ChatChannelPreset.ChannelPermission.NONE -> ChatChannelPermission.NONE
                    ParticipantChatPreset.ChatChannelPreset.ChannelPermission.PRIVATE -> ChatChannelPermission.PRIVATE
                    ParticipantChatPreset.ChatChannelPreset.ChannelPermission.PUBLIC -> ChatChannelPermission.PUBLIC
                    ParticipantChatPreset.ChatChannelPreset.ChannelPermission.ALL -> ChatChannelPermission.ALL
                }
            }
        }
    }
}
