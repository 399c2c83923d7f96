/*
 * Serializable participant record whose picture field is optional and defaults to null.
 */
package io.evbenor.core.network.models

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonNames

@Serializable
data class ParticipantData(
    val id: String,
    val name: String,
    @JsonNames("custom_participant_id", "clientSpecificId")
    val clientSpecificId: String,
    @JsonNames("organization_id", "organizationId")
    val organizationId: String,
    val picture: String? = null
)
