/*
 * Holds the single token field decoded from a plugin auth data response.
 */
package io.evbenor.core.network.models

import kotlinx.serialization.Serializable

@Serializable
data class PluginAuthDataResponse(
    val token: String,
)
