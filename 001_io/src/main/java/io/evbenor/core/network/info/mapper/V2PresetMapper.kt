/*
 * Builds MiscellaneousPermissions from a v2 participant preset and parses its string fields into
 * enums, using defaults when a string matches no enum constant. Stage access comes from the
 * preset's own value when that parses. Otherwise it comes from the strongest of the three media
 * produce permissions. The preset is read again on each call.
 */
package io.evbenor.core.network.info.mapper

import io.evbenor.core.models.DyteMediaPermission
import io.evbenor.core.network.info.MiscellaneousPermissions
import io.evbenor.core.network.info.RecorderType
import io.evbenor.core.network.models.ParticipantMediaPreset
import io.evbenor.core.network.models.ParticipantPreset

internal class V2PresetMapper (private val v2Preset: ParticipantPreset) {

    fun getMiscellaneousPermissions(): MiscellaneousPermissions {
        // The stage is on if the preset flags it or the view type is WEBINAR or LIVESTREAM; either
        // source alone is enough.
        val stageEnabled = v2Preset.permissions.stageEnabled == true ||
                v2Preset.config.viewType == "WEBINAR" ||
                v2Preset.config.viewType == "LIVESTREAM"

        // The elvis applies to the whole if expression. A null, blank or unknown string such as
        // "maybe" gives null, which falls through to the media-based evaluation, while
        // "CAN_REQUEST" is used as it is.
        val stageAccess = if (v2Preset.permissions.stageAccess != null) {
            getStageAccessFromString(v2Preset.permissions.stageAccess!!)
        } else {
            null
        } ?: evaluateStageAccessUsingMediaPermissions(v2Preset.permissions.media)

        return MiscellaneousPermissions(
            canEditDisplayName = v2Preset.permissions.canEditDisplayName,
            hiddenParticipant = v2Preset.permissions.hiddenParticipant,
            recorder = v2Preset.permissions.isRecorder ?: false,
            recorderType = getRecorderType(v2Preset.permissions.recorderType),
            canSpotlight = v2Preset.permissions.canSpotlight ?: false,
            stageEnabled = stageEnabled,
            stageAccess = stageAccess,

        )
    }

    /**
     * Ranks the same way as the v1 mapper: any ALLOWED wins, then any CAN_REQUEST, and otherwise
     * NOT_ALLOWED.
     */
    private fun evaluateStageAccessUsingMediaPermissions(mediaPermissions: ParticipantMediaPreset): DyteMediaPermission {
        val videoPermission = getDyteMediaPermission(mediaPermissions.video.canProduce)
        val audioPermission = getDyteMediaPermission(mediaPermissions.audio.canProduce)
        val screenSharePermission = getDyteMediaPermission(mediaPermissions.screenshare.canProduce)
        return when {
            videoPermission == DyteMediaPermission.ALLOWED ||
                    audioPermission == DyteMediaPermission.ALLOWED ||
                    screenSharePermission == DyteMediaPermission.ALLOWED -> DyteMediaPermission.ALLOWED

            videoPermission == DyteMediaPermission.CAN_REQUEST ||
                    audioPermission == DyteMediaPermission.CAN_REQUEST ||
                    screenSharePermission == DyteMediaPermission.CAN_REQUEST -> DyteMediaPermission.CAN_REQUEST

            else -> DyteMediaPermission.NOT_ALLOWED
        }
    }

    /**
     * valueOf matches names exactly and is case-sensitive, so "allowed" or an empty string maps to
     * NOT_ALLOWED instead of throwing.
     */
    private fun getDyteMediaPermission(mediaPermissionString: String): DyteMediaPermission {
        return try {
            DyteMediaPermission.valueOf(mediaPermissionString)
        } catch (e: Exception) {
            DyteMediaPermission.NOT_ALLOWED
        }
    }

    private fun getStageAccessFromString(stageAccessString: String): DyteMediaPermission? {
        // Blank input returns null early, so the caller uses the media fallback.
        if (stageAccessString.isBlank()) return null
        return try {
            DyteMediaPermission.valueOf(stageAccessString)
        } catch (e: Exception) {
            null
        }
    }

    /**
     * An unrecognised recorder type string becomes NONE instead of failing the whole mapping.
     */
    private fun getRecorderType(recorderTypeString: String): RecorderType {
        return try {
            RecorderType.valueOf(recorderTypeString)
        } catch (e: Exception) {
            RecorderType.NONE
        }
    }
}
