/*
 * Gathers a participant's permission groups into one value, built from either of two preset
 * shapes. The V1 factory works from a UserPresetDataWrapper and the V2 factory from a
 * ParticipantPreset. Each factory asks every group type's own companion for its slice and passes
 * the seven results to the constructor in declared order, so a new group needs an argument in
 * both. toMap then turns the result into nested maps keyed by group name.
 */
package io.evbenor.core.network.info

import io.evbenor.core.network.info.mapper.V1PresetMapper
import io.evbenor.core.network.info.mapper.V2PresetMapper
import io.evbenor.core.network.models.ParticipantPreset
import io.evbenor.core.network.models.UserPresetDataWrapper

/**
 * Holds one already built value per permission area; the constructor is positional, so the
 * factories below must keep this argument order.
 */
data class SelfPermissions(
    val miscellaneous: MiscellaneousPermissions,
    val host: HostPermissions,
    val plugins: PluginPermissions,
    val polls: PollPermissions,
    val media: MediaPermissions,
    val chat: ChatPermissions,
    val waitingRoom: WaitingRoomPermissions

) {

    /**
     * Nests the map output of the miscellaneous, media, plugins, polls, chat and host groups under
     * those names.
     */
    fun toMap(): Map<String, Any?> {
        return hashMapOf(
            "miscellaneous" to miscellaneous.toMap(),
            "media" to media.toMap(),
            "plugins" to plugins.toMap(),
            "polls" to polls.toMap(),
            "chat" to chat.toMap(),
            "host" to host.toMap(),
        )
    }

    companion object {
        fun getParticipantPermissionsFromV1(userPresetData: UserPresetDataWrapper): SelfPermissions {
            // Only this path checks that data, preset and permissions are all present. If any is
            // null it throws IllegalArgumentException before any group is built. The group
            // factories then receive the whole wrapper rather than the permissions object.
            return userPresetData.data?.preset?.permissions?.let { permissions ->
                val miscellaneous = V1PresetMapper(permissions).getMiscellaneousPermissions()
                val host =
                    HostPermissions.getHostPermissionsFromV1(userPresetData)
                val plugins =
                    PluginPermissions.getPluginPermissionsFromV1(userPresetData)
                val polls =
                    PollPermissions.getPollPermissionsFromV1(userPresetData)

                val media =
                    MediaPermissions.getMediaPermissionsFromV1(userPresetData)
                val chat =
                    ChatPermissions.getChatPermissionsFromV1(userPresetData)
                val waitingRoom =
                    WaitingRoomPermissions.getPermissionsFromV1(userPresetData)

                SelfPermissions(
                    miscellaneous,
                    host,
                    plugins,
                    polls,
                    media,
                    chat,
                    waitingRoom
                )
            }
                ?: throw IllegalArgumentException("not enough data to build participant permissions from v1")
        }

        fun getParticipantPermissionsFromV2(
            participantPreset: ParticipantPreset,
        ): SelfPermissions {
            // No null check happens here, so failures come from the group factories, such as the
            // waiting room factory's valueOf lookup.
            val miscellaneous = V2PresetMapper(participantPreset).getMiscellaneousPermissions()
            val host =
                HostPermissions.getHostPermissionsFromV2(participantPreset)
            val plugins =
                PluginPermissions.getPluginPermissionsFromV2(participantPreset)
            val polls =
                PollPermissions.getPollPermissionsFromV2(participantPreset)

            // The media group is held under the name screenshare but fills the media argument.
            val screenshare =
                MediaPermissions.getMediaPermissionsFromV2(participantPreset)
            val chat =
                ChatPermissions.getChatPermissionsFromV2(participantPreset)
            val waitingRoom =
                WaitingRoomPermissions.getPermissionsFromV2(participantPreset)

            return SelfPermissions(
                miscellaneous,
                host,
                plugins,
                polls,
                screenshare,
                chat,
                waitingRoom
            )
        }
    }
}
