/*
 * Captures host-level control rights for a participant, built from a V1 user preset wrapper or a
 * V2 participant preset, and exported as a string-keyed map. Three alias getters expose the
 * shorter names that the map uses as keys, while the constructor keeps the longer names.
 */
package io.evbenor.core.network.info

import io.evbenor.core.network.models.ParticipantPreset
import io.evbenor.core.network.models.UserPresetDataWrapper

data class HostPermissions(
    val canPresent: Boolean,
    val canAcceptPresentRequests: Boolean,
    val acceptWaitingRequests: Boolean,
    val canDisableParticipantAudio: Boolean,
    val canDisableParticipantVideo: Boolean,
    val canKickParticipant: Boolean,
    val canPinParticipant: Boolean,
    val canStartRecording: Boolean
) {
    /**
     * These aliases mirror the toMap keys canMuteAudio, canMuteVideo and canAcceptRequests; they
     * read the stored flags and hold no state.
     */
    val canMuteAudio get() = canDisableParticipantAudio
    val canMuteVideo get() = canDisableParticipantVideo
    val canAcceptRequests get() = canAcceptPresentRequests

    fun toMap(): Map<String, Any> {
        // Three keys use the alias names rather than the property names, so renaming a constructor
        // property does not change the map's keys.
        return hashMapOf(
            "canPresent" to canPresent,
            "canAcceptRequests" to canAcceptPresentRequests,
            "acceptWaitingRequests" to acceptWaitingRequests,
            "canMuteAudio" to canDisableParticipantAudio,
            "canMuteVideo" to canDisableParticipantVideo,
            "canKickParticipant" to canKickParticipant,
            "canPinParticipant" to canPinParticipant,
            "canStartRecording" to canStartRecording,
        )
    }

    companion object {
        fun getHostPermissionsFromV1(userPresetData: UserPresetDataWrapper): HostPermissions {
            // Throws when any of data, preset or permissions is null; past this point every
            // missing flag defaults to false.
            val permissions = userPresetData.data?.preset?.permissions
                ?: throw IllegalArgumentException("not sufficient data to build host permissions from v1 api")
            // Presenting is granted either explicitly or by the GROUP_CALL view type: canPresent
            // null with viewType GROUP_CALL gives true, while canPresent false with any other view
            // type gives false.
            val canPresent = (permissions.canPresent ?: false) ||
                    (permissions.viewType == "GROUP_CALL")
            val canAcceptPresentRequests = permissions.acceptPresentRequests ?: false
            val acceptWaitingRequests = permissions.acceptWaitingRequests ?: false
            val canDisableParticipantAudio = permissions.canDisableParticipantAudio ?: false
            val canDisableParticipantVideo = permissions.canDisableParticipantVideo ?: false
            val canKickParticipant = permissions.kickParticipant ?: false
            val canPinParticipant = permissions.pinParticipant ?: false
            // The V1 canRecord flag feeds canStartRecording.
            val canStartRecording = permissions.canRecord ?: false
            return HostPermissions(
                canPresent,
                canAcceptPresentRequests,
                acceptWaitingRequests,
                canDisableParticipantAudio,
                canDisableParticipantVideo,
                canKickParticipant,
                canPinParticipant,
                canStartRecording
            )
        }

        fun getHostPermissionsFromV2(participantPreset: ParticipantPreset): HostPermissions {
            // The V2 path passes literal false for canPresent and canAcceptPresentRequests, so
            // both are always false here; the other six come straight from the preset's
            // permissions without null defaults.
            return HostPermissions(
                false,
                false,
                participantPreset.permissions.acceptWaitingRequests,
                participantPreset.permissions.disableParticipantAudio,
                participantPreset.permissions.disableParticipantVideo,
                participantPreset.permissions.kickParticipant,
                participantPreset.permissions.pinParticipant,
                participantPreset.permissions.canRecord
            )
        }
    }
}
