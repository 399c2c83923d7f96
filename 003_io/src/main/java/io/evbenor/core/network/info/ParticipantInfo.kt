/*
 * Builds one participant record from either of two payload shapes: the V1 pair of user data and
 * preset data, or the V2 wrapper that carries both participant and preset. Each factory copies id,
 * name, client-specific id and organization id from the payload and hands the preset to the
 * matching PresetInfo factory. Every other field gets a fixed value: null for email, picture and
 * scope, and false for loggedIn, hiddenParticipant and isRecorder.
 */
package io.evbenor.core.network.info

import io.evbenor.core.network.models.UserDataWrapper
import io.evbenor.core.network.models.UserDataWrapperV1
import io.evbenor.core.network.models.UserPresetDataWrapper

data class ParticipantInfo(
        val id: String,
        val name: String,
        val email: String?,
        val picture: String?,
        val loggedIn: Boolean,
        val clientSpecificId: String,
        val organizationId: String,
        val scope: String?,
        val hiddenParticipant: Boolean,
        val isRecorder: Boolean,
        val presetInfo: PresetInfo,
) {
    companion object {

        fun getParticipantInfoFromV1(
                userData: UserDataWrapperV1,
                userPresetData: UserPresetDataWrapper
        ): ParticipantInfo {
            // In V1 the preset arrives as a separate payload, so it is converted before the user
            // fields are read.
            val presetInfo = PresetInfo.getPresetInfoFromV1(userPresetData)

            return ParticipantInfo(
                    id = userData.user.id,
                    name = userData.user.name,
                    email = null,
                    picture = null,
                    loggedIn = false,
                    clientSpecificId = userData.user.clientSpecificId,
                    organizationId = userData.user.organizationId,
                    scope = null,
                    hiddenParticipant = false,
                    isRecorder = false,
                    presetInfo = presetInfo
            )
        }

        fun getParticipantInfoFromV2(userData: UserDataWrapper): ParticipantInfo {

            // In V2 the preset and the participant sit under the same data object, so one argument
            // supplies both.
            val preset = PresetInfo.getPresetInfoFromV2(userData.data.preset)

            val participant = userData.data.participant

            return ParticipantInfo(
                    id = participant.id,
                    name = participant.name,
                    email = null,
                    picture = null,
                    loggedIn = false,
                    clientSpecificId = participant.clientSpecificId,
                    organizationId = participant.organizationId,
                    scope = null,
                    hiddenParticipant = false,
                    isRecorder = false,
                    presetInfo = preset
            )
        }
    }
}
