/*
 * Turns the chat-message section of a participant preset into a plain value that says who may
 * delete or edit messages and how long after sending each action stays allowed. The nested enum
 * maps each preset permission to the value with the same name, and the companion reads the preset
 * once and fills all four fields. The cutoff seconds are copied as they are.
 */
package io.evbenor.core.network.info

import io.evbenor.core.network.models.ParticipantChatPreset.ChatMessagePreset.MessagePermission
import io.evbenor.core.network.models.ParticipantPreset

data class ChatMessagePermissions(
    val deletePermission: ChatMessagePermission,
    val editPermission: ChatMessagePermission,
    val deleteCutoffTimeSeconds: Long,
    val editCutoffTimeSeconds: Long
) {
    enum class ChatMessagePermission {
        NONE,
        SELF,
        ALL;

        companion object {
            /**
             * The when is an expression over an enum, so it must cover every case. A new preset
             * constant will not compile until it gets a branch here.
             */
            fun fromPreset(messagePresetPermission: MessagePermission): ChatMessagePermission {
                return when (messagePresetPermission) {
                    MessagePermission.NONE -> ChatMessagePermission.NONE
                    MessagePermission.SELF -> ChatMessagePermission.SELF
                    MessagePermission.ALL -> ChatMessagePermission.ALL
                }
            }
        }
    }

    companion object {
        fun getChatMessagePermissionsFromV2(participantPreset: ParticipantPreset): ChatMessagePermissions? {
            // If the preset has no message section, the method returns null instead of defaults,
            // so callers must handle that case.
            val chatMessagePreset =
                participantPreset.permissions.chat.message ?: return null
            // The arguments are positional, with delete before edit for both the permission and
            // the cutoff. Swapping the pairs would still compile.
            return ChatMessagePermissions(
                ChatMessagePermission.fromPreset(chatMessagePreset.canDelete),
                ChatMessagePermission.fromPreset(chatMessagePreset.canEdit),
                chatMessagePreset.deleteCutoffTimeSeconds,
                chatMessagePreset.editCutoffTimeSeconds
            )
        }
    }
}
