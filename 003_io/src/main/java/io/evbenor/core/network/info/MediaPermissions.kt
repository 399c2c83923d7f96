/*
 * Combines video permissions with an audio permission, building both from a V1 user preset wrapper
 * or a V2 participant preset, and exports them as a nested map. Video rules come from
 * VideoPermissions, while audio is held as a media permission constant.
 */
package io.evbenor.core.network.info

import io.evbenor.core.models.DyteMediaPermission
import io.evbenor.core.network.models.ParticipantPreset
import io.evbenor.core.network.models.UserPresetDataWrapper

data class MediaPermissions(
    val video: VideoPermissions,
    val audioPermission: DyteMediaPermission
) {
    /**
     * Only ALLOWED counts as publishable; every other constant reports false.
     */
    val canPublishAudio get() = audioPermission == DyteMediaPermission.ALLOWED

    fun toMap(): Map<String, Any> {
        return hashMapOf(
            "video" to video.toMap(),
            "audio" to hashMapOf("canPublish" to canPublishAudio),
        )
    }

    companion object {
        fun getMediaPermissionsFromV1(userPresetData: UserPresetDataWrapper): MediaPermissions {
            // This null check runs before video permissions are built, so incomplete V1 data fails
            // here first.
            val permissions = userPresetData.data?.preset?.permissions
                ?: throw IllegalArgumentException("not sufficient data to build media permissions from v1 api")
            val video = VideoPermissions.getVideoPermissionsFromV1(userPresetData)
            // Audio is allowed only when produce.audio is exactly true; a missing produce block or
            // a null flag gives NOT_ALLOWED.
            val audioPermission = if (permissions.produce?.audio == true) {
                DyteMediaPermission.ALLOWED
            } else {
                DyteMediaPermission.NOT_ALLOWED
            }
            return MediaPermissions(
                video,
                audioPermission
            )
        }

        fun getMediaPermissionsFromV2(participantPreset: ParticipantPreset): MediaPermissions {
            return MediaPermissions(
                VideoPermissions.getVideoPermissionsFromV2(participantPreset),
                DyteMediaPermission.valueOf(participantPreset.permissions.media.audio.canProduce)
            )
        }
    }
}
