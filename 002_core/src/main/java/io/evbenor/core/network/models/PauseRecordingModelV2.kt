/*
 * Holds one required action string, which kotlinx.serialization encodes under the key action.
 */
package io.evbenor.core.network.models

import kotlinx.serialization.Serializable

@Serializable
data class PauseRecordingModelV2(val action: String)
