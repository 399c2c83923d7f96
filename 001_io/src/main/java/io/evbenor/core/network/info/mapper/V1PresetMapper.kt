/*
 * Turns a v1 preset permission model into MiscellaneousPermissions. Video, audio and screen share
 * are each reduced to ALLOWED, CAN_REQUEST or NOT_ALLOWED, and the strongest of the three becomes
 * the stage access. The mapper keeps only the model passed to its constructor and reads it again
 * on each call, so repeated calls give the same result.
 */
package io.evbenor.core.network.info.mapper

import io.evbenor.core.models.DyteMediaPermission
import io.evbenor.core.network.info.MiscellaneousPermissions
import io.evbenor.core.network.info.RecorderType
import io.evbenor.core.network.models.UserPresetPermissionsModel

internal class V1PresetMapper(private val v1PresetPermissions: UserPresetPermissionsModel) {

    fun getMiscellaneousPermissions(): MiscellaneousPermissions {
        // Only these two exact, case-sensitive view types turn the stage on; any other value,
        // including null, leaves it off.
        val stageEnabled =
            v1PresetPermissions.viewType == "WEBINAR" || v1PresetPermissions.viewType == "LIVESTREAM"

        val videoPermission = getVideoPermission(v1PresetPermissions)
        val audioPermission = getAudioPermission(v1PresetPermissions)
        val screenSharePermission = getScreenSharePermission(v1PresetPermissions)
        // ALLOWED outranks CAN_REQUEST: with video NOT_ALLOWED, audio ALLOWED and screen share
        // NOT_ALLOWED, stage access is ALLOWED; the result is NOT_ALLOWED only when none of the
        // three reaches CAN_REQUEST.
        val stageAccess = when {
            videoPermission == DyteMediaPermission.ALLOWED ||
                    audioPermission == DyteMediaPermission.ALLOWED ||
                    screenSharePermission == DyteMediaPermission.ALLOWED -> DyteMediaPermission.ALLOWED

            videoPermission == DyteMediaPermission.CAN_REQUEST ||
                    audioPermission == DyteMediaPermission.CAN_REQUEST ||
                    screenSharePermission == DyteMediaPermission.CAN_REQUEST -> DyteMediaPermission.CAN_REQUEST

            else -> DyteMediaPermission.NOT_ALLOWED
        }
        // Nullable flags fall back to false, and the recorder type is always NONE for v1 input,
        // even when isRecorder is true.
        return MiscellaneousPermissions(
            canEditDisplayName = v1PresetPermissions.canEditDisplayName ?: false,
            hiddenParticipant = v1PresetPermissions.hiddenParticipant ?: false,
            recorder = v1PresetPermissions.isRecorder ?: false,
            recorderType = RecorderType.NONE,
            canSpotlight = v1PresetPermissions.canSpotLight ?: false,
            stageEnabled = stageEnabled,
            stageAccess = stageAccess
        )
    }


    private fun getVideoPermission(presetPermissions: UserPresetPermissionsModel): DyteMediaPermission {
        // requestProduce takes priority over the produce block: when it is true the result is
        // CAN_REQUEST even if video is also allowed, and the audio and screen-share checks follow
        // the same rule.
        return if (presetPermissions.requestProduce == true) {
            DyteMediaPermission.CAN_REQUEST
        } else {
            if (presetPermissions.produce?.video?.allow == true) {
                DyteMediaPermission.ALLOWED
            } else {
                DyteMediaPermission.NOT_ALLOWED
            }
        }
    }

    private fun getAudioPermission(presetPermissions: UserPresetPermissionsModel): DyteMediaPermission {
        return if (presetPermissions.requestProduce == true) {
            DyteMediaPermission.CAN_REQUEST
        } else {
            // Audio is read as a plain flag, while video and screen share use a nested allow
            // field; a null produce block gives NOT_ALLOWED.
            if (presetPermissions.produce?.audio == true) {
                DyteMediaPermission.ALLOWED
            } else {
                DyteMediaPermission.NOT_ALLOWED
            }
        }
    }

    private fun getScreenSharePermission(
        presetPermissions: UserPresetPermissionsModel
    ): DyteMediaPermission {
        return if (presetPermissions.requestProduce == true) {
            DyteMediaPermission.CAN_REQUEST
        } else {
            if (presetPermissions.produce?.screenshare?.allow == true) {
                DyteMediaPermission.ALLOWED
            } else {
                DyteMediaPermission.NOT_ALLOWED
            }
        }
    }
}
