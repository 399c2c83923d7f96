/*
 * Wraps one PluginDataResponse under a single data property for kotlinx.serialization.
 */
package io.evbenor.core.network.models

import kotlinx.serialization.Serializable

@Serializable
data class PluginResponse(
    val data: PluginDataResponse
)
