/*
 * Holds four private-chat flags: send, send text, send files and receive. One constructor accepts
 * a possibly missing permissions object, and another takes a preset whose fields are copied
 * directly. The companion picks the right one for the older and newer preset formats, and toMap
 * flattens the result under keys that match the property names.
 */
package io.evbenor.core.network.info

import io.evbenor.core.network.models.ChatPrivatePermissions
import io.evbenor.core.network.models.ParticipantPreset
import io.evbenor.core.network.models.PrivateChatPreset
import io.evbenor.core.network.models.UserPresetDataWrapper

data class PrivateChatPermissions(
    val canSend: Boolean,
    val canSendText: Boolean,
    val canSendFiles: Boolean,
    val canReceiveMessages: Boolean
) {

    /**
     * Any missing object or flag falls back to false, so a null input denies all private chat.
     */
    constructor(
        privatePerms: ChatPrivatePermissions?
    ) : this(
        privatePerms?.canSend ?: false,
        privatePerms?.text ?: false,
        privatePerms?.files ?: false,
        privatePerms?.canReceive ?: false
    )

    constructor(
        preset: PrivateChatPreset
    ) : this(
        preset.canSend,
        preset.text,
        preset.files,
        preset.canReceive
    )

    fun toMap(): Map<String, Any> {
        return hashMapOf(
            "canSend" to canSend,
            "canSendText" to canSendText,
            "canSendFiles" to canSendFiles,
            "canReceiveMessages" to canReceiveMessages
        )
    }

    companion object {
        internal fun getChatPermissionsFromV1(userPresetData: UserPresetDataWrapper): PrivateChatPermissions {
            // The method throws only when data, preset or permissions is null. If permissions
            // exists but chat is null, it still returns an all-false result through the nullable
            // constructor.
            userPresetData.data?.preset?.permissions?.let {
                return PrivateChatPermissions(
                    it.chat?.chatPrivateProps
                )
            }
            throw IllegalArgumentException("not sufficent data to build chat permissions from v1 api")
        }

        internal fun getChatPermissionsFromV2(participantPreset: ParticipantPreset): PrivateChatPermissions {
            return PrivateChatPermissions(participantPreset.permissions.chat.private)
        }
    }
}
