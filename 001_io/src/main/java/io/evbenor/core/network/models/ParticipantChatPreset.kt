/*
 * Serializable chat permission settings for a participant. Public and private presets are
 * required, while the channel and message presets default to null when absent. The nested enums
 * set channel create, delete and update scope and message edit and delete scope.
 */
package io.evbenor.core.network.models

import kotlinx.serialization.Serializable

@Serializable
data class ParticipantChatPreset(
    val public: PublicChatPreset,
    val private: PrivateChatPreset,
    val channel: ChatChannelPreset? = null,
    val message: ChatMessagePreset? = null,
) {
    @Serializable
    data class ChatChannelPreset(
        val canCreate: ChannelPermission,
        val canDelete: ChannelPermission,
        val canUpdate: ChannelPermission,
        val canReadAll: Boolean,
    ) {
        enum class ChannelPermission { NONE, PRIVATE, PUBLIC, ALL }
    }

    @Serializable
    data class ChatMessagePreset(
        val canDelete: MessagePermission,
        val canEdit: MessagePermission,
        val deleteCutoffTimeSeconds: Long,
        val editCutoffTimeSeconds: Long,
    ) {
        enum class MessagePermission { NONE, SELF, ALL }
    }
}
