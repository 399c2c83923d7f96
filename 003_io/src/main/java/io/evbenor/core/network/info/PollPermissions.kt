package io.evbenor.core.network.info

import io.evbenor.core.network.models.ParticipantPreset
import io.evbenor.core.network.models.UserPresetDataWrapper

/**
 * Class that holds the permissions for the Polls
 *
 * @property canCreate This is a parameter specifying whether the polls can be created.
 * @property canVote This is a parameter specifying whether a user can vote or not.
 * @property canView This is a parameter specifying whether the polls can be viewed or not.
 */
data class PollPermissions(
    val canCreate: Boolean,
    val canVote: Boolean,
    val canView: Boolean
) {
    fun toMap(): Map<String, Any> {
        return hashMapOf(
            "canCreate" to canCreate,
            "canVote" to canVote,
            "canView" to canView,
        )
    }

    companion object {
        /**
         * Throws IllegalArgumentException when data, preset or permissions is null, rather than
         * returning all-false permissions.
         */
        fun getPollPermissionsFromV1(userPresetData: UserPresetDataWrapper): PollPermissions {
            return userPresetData.data?.preset?.permissions?.let {
                // A missing polls block or missing flag is read as false, so absent data never
                // grants a poll permission.
                PollPermissions(
                    canCreate = it.polls?.canCreate ?: false,
                    canVote = it.polls?.canVote ?: false,
                    canView = it.polls?.canView ?: false
                )
            } ?: throw IllegalArgumentException("not sufficient data to build polls permissions from v1 api")
        }

        /**
         * Maps the V2 preset fields one to one, with no defaults, since the V2 model holds them as
         * non-null values.
         */
        fun getPollPermissionsFromV2(participantPreset: ParticipantPreset): PollPermissions {
            return PollPermissions(
                canCreate = participantPreset.permissions.polls.canCreate,
                canVote = participantPreset.permissions.polls.canVote,
                canView = participantPreset.permissions.polls.canView
            )
        }
    }
}
