package io.evbenor.core.network.info

import io.evbenor.core.network.models.ParticipantPreset
import io.evbenor.core.network.models.UserPresetDataWrapper

/**
 * Class which holds the information about the user's preset
 *
 * @property viewType This is a parameter giving information about the type of view allowed in a meeting.
 * @property name This is a parameter specifying the name of the preset.
 * @property waitingRoomType This is a parameter giving the type of the waiting room. The preset determines
 * how a participant gets admitted to the meeting.
 * @property gridInfo Grid layout information, such as the maximum number of videos shown.
 * @property permissions Corresponding permissions of the user inside the meeting.
 * @property selfPermissions The same preset in the current permission classes.
 */
data class PresetInfo(
    val viewType: String,
    val name: String,
    val waitingRoomType: WaitingRoomType,
    val gridInfo: GridInfo,
    val permissions: ParticipantPermissions,
    val selfPermissions: SelfPermissions,
) {
    companion object {
        fun getPresetInfoFromV1(userPresetData: UserPresetDataWrapper): PresetInfo {
            return userPresetData.data?.preset?.let {
                // Throws IllegalArgumentException if the V1 data has no permissions block, even
                // when the preset itself is present.
                val permissions = ParticipantPermissions.getParticipantPermissionsFromV1(userPresetData)
                // WaitingRoomType.valueOf throws IllegalArgumentException when the V1 waiting room
                // type is missing, because the empty-string fallback matches no constant.
                PresetInfo(
                    viewType = it.permissions?.viewType ?: "",
                    name = it.presetName ?: "",
                    waitingRoomType = WaitingRoomType.valueOf(it.permissions?.waitingRoomType?.name ?: ""),
                    gridInfo = GridInfo(maxParticipantsPerPage = it.theme?.grid?.multi?.maxVideoCount ?: 6),
                    permissions = permissions,
                    selfPermissions = SelfPermissions.getParticipantPermissionsFromV1(userPresetData)
                )
            } ?: throw IllegalArgumentException("not enough data to build preset info from v1")
        }

        /**
         * Also throws IllegalArgumentException if the V2 waiting room type string does not exactly
         * match a WaitingRoomType constant name.
         */
        fun getPresetInfoFromV2(participantPreset: ParticipantPreset): PresetInfo {
            val permissions = ParticipantPermissions.getParticipantPermissionsFromV2(participantPreset)
            // The V2 preset carries no grid settings here, so the maximum video count is fixed at
            // 6, the same default the V1 path falls back to.
            return PresetInfo(
                viewType = participantPreset.config.viewType,
                name = participantPreset.name,
                waitingRoomType = WaitingRoomType.valueOf(participantPreset.permissions.waitingRoomType),
                gridInfo = GridInfo(6),
                permissions = permissions,
                selfPermissions = SelfPermissions.getParticipantPermissionsFromV2(participantPreset)
            )
        }
    }
}
