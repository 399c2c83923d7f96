/*
 * Holds a recording payload under a single serialized "data" field.
 */
package io.evbenor.core.network.models

import kotlinx.serialization.Serializable

/**
 * Decoding fails unless the input has a "data" key with a RecordingDataWrapper.
 */
@Serializable
data class RecordingResponseWrapper(val data: RecordingDataWrapper)
