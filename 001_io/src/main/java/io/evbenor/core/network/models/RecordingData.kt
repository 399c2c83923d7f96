/*
 * RecordingData.id is the value stopRecording puts into the request path.
 */
package io.evbenor.core.network.models

import kotlinx.serialization.Serializable

@Serializable
data class RecordingData(val id: String)

/**
 * The v1 recording answer nests the recording one level deeper than v2.
 */
@Serializable
data class RecordingDataWrapper(val recording: RecordingData)
