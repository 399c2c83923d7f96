/*
 * Builds a video publishing permission (publish flag, quality label, frame rate) from one of two
 * preset response shapes, using two companion factory functions.
 */
package io.evbenor.core.network.info

import io.evbenor.core.network.models.ParticipantPreset
import io.evbenor.core.network.models.UserPresetDataWrapper

data class VideoPermissions(
    val canPublish: Boolean,
    val quality: String,
    val frameRate: Int
) {
    companion object {
        fun getVideoPermissionsFromV1(userPresetData: UserPresetDataWrapper): VideoPermissions {
            val permissions = userPresetData.data?.preset?.permissions
                ?: run {
                    throw IllegalArgumentException("not sufficient data to build video permissions from v1 api")
                }
            val allow = permissions.produce?.video?.allow ?: false
            // A GROUP_CALL view type grants publishing even when allow is false or missing.
            val canPublish = allow || (permissions.viewType == "GROUP_CALL")
            val quality = permissions.produce?.video?.quality ?: "720p"
            val frameRate =
                permissions.produce?.video?.frameRate ?: 30

            return VideoPermissions(
                canPublish,
                quality,
                frameRate
            )
        }

        fun getVideoPermissionsFromV2(participantPreset: ParticipantPreset): VideoPermissions {
            // Only the exact string "ALLOWED" enables publishing; quality and frame rate below are
            // fixed to the same values v1 falls back to.
            val canPublish = participantPreset.permissions.media.video.canProduce == "ALLOWED"
            val quality = "720p"
            val frameRate = 30
            return VideoPermissions(
                canPublish,
                quality,
                frameRate
            )
        }
    }
}
