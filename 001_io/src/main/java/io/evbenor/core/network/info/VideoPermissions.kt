/*
 * Describes whether and how a participant may publish video, read from either preset shape, and
 * flattens it into a map. The V1 path falls back to defaults when fields are missing. The V2 path
 * takes only the publish permission from the preset and fixes quality and frame rate.
 */
package io.evbenor.core.network.info

import io.evbenor.core.models.DyteMediaPermission
import io.evbenor.core.network.models.ParticipantPreset
import io.evbenor.core.network.models.UserPresetDataWrapper

data class VideoPermissions(
    val permission: DyteMediaPermission,
    val quality: String,
    val frameRate: Int
) {
    /**
     * canPublish is true only for ALLOWED; every other permission value maps to false.
     */
    fun toMap(): Map<String, Any> {
        return hashMapOf(
            "canPublish" to (permission == DyteMediaPermission.ALLOWED),
            "quality" to quality,
            "frameRate" to frameRate,
        )
    }

    companion object {
        fun getVideoPermissionsFromV1(userPresetData: UserPresetDataWrapper): VideoPermissions {
            // Missing produce.video yields NOT_ALLOWED at 720p and 30. Video with allow true,
            // quality null and frameRate 15 gives ALLOWED, 720p, 15, while allow null counts as
            // not allowed.
            return userPresetData.data?.preset?.permissions?.let { permissions ->
                permissions.produce?.video?.let { video ->
                    VideoPermissions(
                        permission = if (video.allow == true) {
                            DyteMediaPermission.ALLOWED
                        } else {
                            DyteMediaPermission.NOT_ALLOWED
                        },
                        quality = video.quality ?: "720p",
                        frameRate = video.frameRate ?: 30,
                    )
                } ?: VideoPermissions(
                    DyteMediaPermission.NOT_ALLOWED,
                    "720p",
                    30
                )
            } ?: throw IllegalArgumentException("not sufficient data to build video permissions from v1 api")
        }

        fun getVideoPermissionsFromV2(
            participantPreset: ParticipantPreset,
        ): VideoPermissions {
            // valueOf matches canProduce against the enum constant names and throws
            // IllegalArgumentException for any other string.
            return participantPreset.permissions.media.video.let { video ->
                VideoPermissions(
                    DyteMediaPermission.valueOf(video.canProduce),
                    "720p",
                    30
                )
            }
        }
    }
}
