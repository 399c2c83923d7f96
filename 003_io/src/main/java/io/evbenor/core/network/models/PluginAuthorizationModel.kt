/*
 * Serializable pair of room name and peer id; both are required, non-null strings.
 */
package io.evbenor.core.network.models

import kotlinx.serialization.Serializable

@Serializable
data class PluginAuthorizationModel(
    val roomName: String,
    val peerId: String
)
