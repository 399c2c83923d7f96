/*
 * Builds a chat permission set from either of two preset formats and flattens it into a
 * string-keyed map whose keys match the property names. The V1 builder tolerates missing chat
 * fields, while the V2 builder reads them directly.
 */
package io.evbenor.core.network.info

import io.evbenor.core.network.models.ParticipantPreset
import io.evbenor.core.network.models.UserPresetDataWrapper

data class ChatPermissions(
    val canSend: Boolean,
    val canSendText: Boolean,
    val canSendFiles: Boolean
) {
    /**
     * Each call returns a new HashMap exposed as a read-only Map, holding the three Boolean flags.
     */
    fun toMap(): Map<String, Any> {
        return hashMapOf(
            "canSend" to canSend,
            "canSendText" to canSendText,
            "canSendFiles" to canSendFiles,
        )
    }

    companion object {
        fun getChatPermissionsFromV1(userPresetData: UserPresetDataWrapper): ChatPermissions {
            val permissions = userPresetData.data?.preset?.permissions
                ?: throw IllegalArgumentException("not sufficent data to build chat permissions from v1 api")
            // Missing data, preset or permissions throws above, but once permissions exist any
            // missing chat section or flag becomes false; a null chatPublicProps yields all three
            // false.
            val canSend = permissions.chat?.chatPublicProps?.canSend ?: false
            val text = permissions.chat?.chatPublicProps?.text ?: false
            val files = permissions.chat?.chatPublicProps?.files ?: false
            return ChatPermissions(
                canSend,
                text,
                files
            )
        }

        fun getChatPermissionsFromV2(participantPreset: ParticipantPreset): ChatPermissions {
            return ChatPermissions(
                participantPreset.permissions.chat.public.canSend,
                participantPreset.permissions.chat.public.text,
                participantPreset.permissions.chat.public.files,
            )
        }
    }
}
