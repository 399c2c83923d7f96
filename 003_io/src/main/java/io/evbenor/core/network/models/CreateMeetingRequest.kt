/*
 * Serializable payload with a title and a preferred region, both defaulted; the property names
 * serve as keys.
 */
package io.evbenor.core.network.models

import kotlinx.serialization.Serializable

@Serializable
internal data class CreateMeetingRequest(
    val title:String = "no title provided - from android core",
    val preferred_region:String = "ap-south-1",
)
