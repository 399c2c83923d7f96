/*
 * Serializes one meeting identifier, mapped to the snake_case JSON key meeting_id through
 * SerialName.
 */
package io.evbenor.core.network.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class StartRecordingModel(
    @SerialName("meeting_id") val meetingId: String
)
