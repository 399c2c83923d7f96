/*
 * Models a participant preset decoded from JSON, with media settings and stream limits.
 */
package io.evbenor.core.network.models

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonNames

@Serializable
internal data class ParticipantPresetConfig(
    @JsonNames("view_type") val viewType: String,
    val media: MediaConfig,
    @JsonNames("max_video_streams") val streamsConfig: VideoStreamConfig,
    @JsonNames("max_screenshare_count") val maxScreenShareCount: Int,
)
