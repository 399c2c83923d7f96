/*
 * Serializable bundle of a participant's media presets for video, audio and screen sharing.
 */
package io.evbenor.core.network.models

import kotlinx.serialization.Serializable

@Serializable
data class ParticipantMediaPreset(
    val video: MediaPreset,
    val audio: MediaPreset,
    val screenshare: MediaPreset
)
