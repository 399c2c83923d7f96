/*
 * One catalog entry; every field is required, so an entry missing any of them fails the whole
 * plugins answer.
 */
package io.evbenor.core.network.models

import kotlinx.serialization.Serializable

@Serializable
data class PluginDataResponse(
    val id: String,
    val name: String,
    val description: String,
    val picture: String,
    val private: Boolean,
    val staggered: Boolean,
    val baseURL: String,
)

/**
 * init reads this list as getPlugins().data.plugins.
 */
@Serializable
data class MultiplePluginResponsePlugins(val plugins: List<PluginDataResponse>)
