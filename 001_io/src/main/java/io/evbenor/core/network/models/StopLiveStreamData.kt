/*
 * Serializable holder for an optional message, null when the key is absent.
 */
package io.evbenor.core.network.models

import kotlinx.serialization.Serializable

@Serializable
data class StopLiveStreamData(
    val message: String? = null
)
