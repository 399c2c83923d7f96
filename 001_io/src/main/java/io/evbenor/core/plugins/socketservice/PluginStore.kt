package io.evbenor.core.plugins.socketservice

import kotlinx.serialization.json.JsonElement

/**
 * A plugin's named key-value store, or the keys of it a store request names.
 */
data class PluginStore(
    val pluginId: String,
    val storeName: String,
    val keys: Map<String, JsonElement> = emptyMap()
)
