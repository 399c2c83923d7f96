/*
 * Maps a JSON body whose auth payload sits under a top-level "data" key.
 */
package io.evbenor.core.network.models

import kotlinx.serialization.Serializable

@Serializable
data class PluginAuthResponse(
    val data: PluginAuthDataResponse
)
