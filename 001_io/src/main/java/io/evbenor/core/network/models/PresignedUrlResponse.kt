/*
 * Every level is optional, so a reply without data or without either location decodes to nulls
 * rather than failing.
 */
package io.evbenor.core.network.models

import kotlinx.serialization.Serializable

/**
 * putLocation takes the file's bytes (PUT), getLocation is the link shared in chat.
 */
@Serializable
data class PresignedUrlResponse(val data: PresignedUrlData? = null)

@Serializable
data class PresignedUrlData(
    val putLocation: String? = null,
    val getLocation: String? = null,
)
