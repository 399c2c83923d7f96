/*
 * Builds a participant's waiting room rights from either preset shape. V1 defaults a missing
 * accept flag to false and throws when the permissions block is absent, and V2 parses the
 * behaviour from its name.
 */
package io.evbenor.core.network.info

import io.evbenor.core.network.models.ParticipantPreset
import io.evbenor.core.network.models.UserPresetDataWrapper

data class WaitingRoomPermissions(
    val canAcceptRequests: Boolean,
    val behaviour: WaitingRoomType,
) {
    companion object {
        fun getPermissionsFromV1(userPresetData: UserPresetDataWrapper): WaitingRoomPermissions {
            return userPresetData.data?.preset?.permissions?.let { permissions ->
                WaitingRoomPermissions(
                    permissions.acceptWaitingRequests ?: false,
                    permissions.waitingRoomType,
                )
            }
                ?: throw IllegalArgumentException("not sufficent data to build waiting permissions from v1 api")
        }

        fun getPermissionsFromV2(
            participantPreset: ParticipantPreset,
        ): WaitingRoomPermissions {
            return with(participantPreset.permissions) {
                // Both names resolve on participantPreset.permissions through with; an unknown
                // waitingRoomType string makes valueOf throw IllegalArgumentException.
                WaitingRoomPermissions(
                    acceptWaitingRequests,
                    WaitingRoomType.valueOf(waitingRoomType)
                )
            }
        }
    }
}
