/*
 * Serializable settings pairing one VideoConfig for video with a second one for screen sharing.
 */
package io.evbenor.core.network.models

import kotlinx.serialization.Serializable

@Serializable
data class MediaConfig(
    val video: VideoConfig,
    val screenshare: VideoConfig
)
