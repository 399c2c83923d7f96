package io.evbenor.core.network.info

import io.evbenor.core.network.models.ParticipantPreset
import io.evbenor.core.network.models.UserPresetDataWrapper

data class MediaPermissions(
    val video: VideoPermissions,
    val canPublishAudio: Boolean
) {
    companion object {
        fun getMediaPermissionsFromV1(userPresetData: UserPresetDataWrapper): MediaPermissions {
            // This null check runs before video permissions are built, so a missing preset fails
            // here first.
            val permissions = userPresetData.data?.preset?.permissions
                ?: throw IllegalArgumentException("not sufficient data to build media permissions from v1 api")
            val video = VideoPermissions.getVideoPermissionsFromV1(userPresetData)
            val canPublishAudio = permissions.produce?.audio ?: false
            return MediaPermissions(
                video,
                canPublishAudio
            )
        }

        fun getMediaPermissionsFromV2(participantPreset: ParticipantPreset): MediaPermissions {
            return MediaPermissions(
                VideoPermissions.getVideoPermissionsFromV2(participantPreset),
                participantPreset.permissions.media.audio.canProduce == "ALLOWED"
            )
        }
    }
}
