package io.evbenor.core.network.models

import kotlinx.serialization.Serializable

/**
 * location is "latitude,longitude".
 */
@Serializable
data class IpDetailsResponsePayload(val location: String? = null)
