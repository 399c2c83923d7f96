package io.evbenor.core.network.info

/**
 * Class which holds information about the recording
 *
 * @property id This is a parameter specifying the unique id for this recording.
 */
data class RecordingInfo(
    val id: String
)
