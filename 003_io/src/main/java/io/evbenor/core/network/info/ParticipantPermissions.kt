/*
 * Combines a display-name flag, a participant-list flag and five permission groups (host, plugin,
 * poll, media, chat) into one value, from either a V1 preset wrapper or a V2 participant preset.
 * Each factory first builds every group through that group's own V1 or V2 factory and then
 * assembles the result. The V1 path rejects payloads without a permissions block, while the V2
 * path reads the permissions of the preset it is given directly.
 */
package io.evbenor.core.network.info

import io.evbenor.core.network.models.ParticipantPreset
import io.evbenor.core.network.models.UserPresetDataWrapper

data class ParticipantPermissions(
        val canEditDisplayName: Boolean,
        val showParticipantList: Boolean,
        val hostPermissions: HostPermissions,
        val pluginPermissions: PluginPermissions,
        val pollPermissions: PollPermissions,
        val mediaPermissions: MediaPermissions,
        val chatPermission: ChatPermissions,
) {
    companion object {
        fun getParticipantPermissionsFromV1(
                userPresetData: UserPresetDataWrapper
        ): ParticipantPermissions {
            // These are declared unassigned and are set only inside the let block below, which
            // runs only when the permissions block exists.
            var canEditDisplayName: Boolean?
            var showParticipantList: Boolean?
            val hostPermissions: HostPermissions
            val pluginPermissions: PluginPermissions
            val pollPermissions: PollPermissions
            val mediaPermissions: MediaPermissions
            val chatPermissions: ChatPermissions

            // If data, preset or permissions is null, the safe-call chain yields null and the
            // elvis branch throws IllegalArgumentException. The block's last statement is an
            // assignment, so a present block returns Unit and never falls through to the throw.
            // The group factories receive the whole wrapper, not the permissions object.
            userPresetData.data?.preset?.permissions?.let {
                hostPermissions = HostPermissions.getHostPermissionsFromV1(userPresetData)

                pluginPermissions = PluginPermissions.getPluginPermissionsFromV1(userPresetData)

                pollPermissions = PollPermissions.getPollPermissionsFromV1(userPresetData)

                mediaPermissions = MediaPermissions.getMediaPermissionsFromV1(userPresetData)

                chatPermissions = ChatPermissions.getChatPermissionsFromV1(userPresetData)

                canEditDisplayName = it.canEditDisplayName

                showParticipantList = it.showParticipantList
            }
                    ?: throw IllegalArgumentException(
                            "not enough data to build participant permissions from v1"
                    )

            // A present permissions block with a null canEditDisplayName still yields false here,
            // and the same holds for a null showParticipantList.
            return ParticipantPermissions(
                    canEditDisplayName = canEditDisplayName ?: false,
                    showParticipantList = showParticipantList ?: false,
                    hostPermissions = hostPermissions,
                    pluginPermissions = pluginPermissions,
                    pollPermissions = pollPermissions,
                    mediaPermissions = mediaPermissions,
                    chatPermission = chatPermissions
            )
        }

        fun getParticipantPermissionsFromV2(
                participantPreset: ParticipantPreset
        ): ParticipantPermissions {
            val hostPermissions = HostPermissions.getHostPermissionsFromV2(participantPreset)

            val pluginPermissions = PluginPermissions.getPluginPermissionsFromV2(participantPreset)

            val pollPermissions = PollPermissions.getPollPermissionsFromV2(participantPreset)

            val mediaPermissions = MediaPermissions.getMediaPermissionsFromV2(participantPreset)

            val chatPermissions = ChatPermissions.getChatPermissionsFromV2(participantPreset)

            // On this path, display-name editing is fixed to true whatever the preset holds.
            return ParticipantPermissions(
                    canEditDisplayName = true,
                    showParticipantList = participantPreset.permissions.showParticipantList,
                    hostPermissions = hostPermissions,
                    pluginPermissions = pluginPermissions,
                    pollPermissions = pollPermissions,
                    mediaPermissions = mediaPermissions,
                    chatPermission = chatPermissions
            )
        }
    }
}
