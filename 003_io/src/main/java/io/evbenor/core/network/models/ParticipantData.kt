/*
 * Holds a participant's name and identifiers, decoded from or encoded to JSON with
 * kotlinx.serialization.
 */
package io.evbenor.core.network.models

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonNames

/**
 * JsonNames lets decoding also accept the snake_case keys, while encoding still writes the
 * property names.
 */
@Serializable
data class ParticipantData(
    val id: String,
    val name: String,
    @JsonNames("custom_participant_id")
    val clientSpecificId: String,
    @JsonNames("organization_id")
    val organizationId: String
)
