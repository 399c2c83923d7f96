/*
 * Serializable pair of mutable strings, url and suggestedPosition, both non-null and without
 * defaults.
 */
package io.evbenor.core.network.models

import kotlinx.serialization.Serializable

@Serializable
data class PluginView(
    var url: String,
    var suggestedPosition: String
)
