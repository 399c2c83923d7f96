/*
 * Serializable plugin permissions for a participant, with per-plugin configuration keyed by
 * string.
 */
package io.evbenor.core.network.models

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonNames

@Serializable
data class ParticipantPluginPreset(
    @JsonNames("can_close") val canClose: Boolean,
    @JsonNames("can_start") val canStart: Boolean,
    val config: Map<String, PluginConfig> = emptyMap()
)
