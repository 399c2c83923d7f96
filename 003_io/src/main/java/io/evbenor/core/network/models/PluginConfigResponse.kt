/*
 * Holds a plugin's configuration decoded from a network response: its metadata, files and named
 * views.
 */
package io.evbenor.core.network.models

import kotlinx.serialization.Serializable

/**
 * When decoding, views and contentScript may be missing from the input and then take their
 * defaults.
 */
@Serializable
data class PluginConfigResponse(
    val name: String,
    val pluginId: String,
    val version: String,
    val description: String,
    val author: String?,
    val repository: String?,
    val tags: Array<String>,
    val picture: String,
    val url: String?,
    val files: PluginFiles,
    val views: Map<String, PluginView> = emptyMap(),
    val contentScript: String? = null,
)
