/*
 * Carries one access_control setting, and decoding a payload without that key yields FULL_ACCESS.
 */
package io.evbenor.core.network.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PluginConfig(
    @SerialName("access_control")
    val accessControl: String = "FULL_ACCESS"
)
