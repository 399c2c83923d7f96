/*
 * Wraps a RecordingData payload under a JSON key named data; kotlinx.serialization takes the key
 * from the property name.
 */
package io.evbenor.core.network.models

import kotlinx.serialization.Serializable

@Serializable
internal data class RecordingResponseWrapperV2(
    val data: RecordingData
)
