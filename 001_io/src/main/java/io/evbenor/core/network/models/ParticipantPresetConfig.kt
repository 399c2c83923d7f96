package io.evbenor.core.network.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Keys view_type, max_video_streams and max_screenshare_count map to renamed properties, and since
 * none has a default, decoding fails if any key is absent.
 */
@Serializable
data class ParticipantPresetConfig(
    @SerialName("view_type")
    val viewType: String,
    val media: MediaConfig,
    @SerialName("max_video_streams")
    val streamsConfig: VideoStreamConfig,
    @SerialName("max_screenshare_count")
    val maxScreenShareCount: Int
)
