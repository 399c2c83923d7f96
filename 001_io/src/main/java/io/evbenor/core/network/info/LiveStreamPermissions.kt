/*
 * Holds the single live-stream flag, built from either preset format and exported as a map.
 */
package io.evbenor.core.network.info

import io.evbenor.core.network.models.ParticipantPreset
import io.evbenor.core.network.models.UserPresetDataWrapper

data class LiveStreamPermissions(
    val canLiveStream: Boolean
) {
    /**
     * The key is spelled "canLivestream" with a lowercase s, unlike the property name. Map
     * consumers depend on that exact spelling.
     */
    fun toMap(): Map<String, Any> {
        return hashMapOf(
            "canLivestream" to canLiveStream
        )
    }

    companion object {

        internal fun getLiveStreamPermissionsFromV2(participantPreset: ParticipantPreset): LiveStreamPermissions {
            return LiveStreamPermissions(participantPreset.permissions.canLiveStream)
        }

        internal fun getLiveStreamPermissionsFromV1(userPresetData: UserPresetDataWrapper): LiveStreamPermissions {
            // The V1 path ignores its input and always reports false.
            return LiveStreamPermissions(false)
        }
    }
}
