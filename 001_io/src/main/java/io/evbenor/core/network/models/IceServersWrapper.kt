/*
 * An absent iceServers key decodes to null; each server needs a url, while credentials are
 * optional.
 */
package io.evbenor.core.network.models

import kotlinx.serialization.Serializable

@Serializable
data class IceServersWrapper(val iceServers: List<IceServerData>? = null)

@Serializable
data class IceServerData(
    val url: String,
    val username: String? = null,
    val credential: String? = null,
)
