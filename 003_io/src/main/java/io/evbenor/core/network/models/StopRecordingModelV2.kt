/*
 * Carries a single action string, serialized under the JSON key action; the code does not restrict
 * its allowed values.
 */
package io.evbenor.core.network.models

import kotlinx.serialization.Serializable

@Serializable
internal data class StopRecordingModelV2(
    val action: String
)
