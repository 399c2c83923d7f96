/*
 * Serializable error body made of a numeric code and a message.
 */
package io.evbenor.core.network.info

import kotlinx.serialization.Serializable

@Serializable
internal data class ApiError(
    val code: Int,
    val message: String,
)
