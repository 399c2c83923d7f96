/*
 * Serializable model holding one action string, encoded as a single-field object.
 */
package io.evbenor.core.network.models

import kotlinx.serialization.Serializable

@Serializable
internal data class PauseRecordingModelV2(
    val action: String,
)
