/*
 * Wraps one required action string, serialized under the key action with no renaming.
 */
package io.evbenor.core.network.models

import kotlinx.serialization.Serializable

@Serializable
data class ResumeRecordingModelV2(val action: String)
