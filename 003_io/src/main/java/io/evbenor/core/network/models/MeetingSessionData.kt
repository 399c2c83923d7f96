/*
 * Holds a meeting session's optional title and room link as decoded from JSON.
 */
package io.evbenor.core.network.models

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonNames

/**
 * Decoding accepts either roomNodeLink or room_node_link, and a missing key leaves its field null;
 * encoding writes the property names.
 */
@Serializable
data class MeetingSessionData(
    @JsonNames("title")
    val title: String? = null,
    @JsonNames("room_node_link")
    val roomNodeLink: String? = null
)
