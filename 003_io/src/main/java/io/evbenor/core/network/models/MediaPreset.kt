/*
 * Serializable preset whose canProduce string is read from either JSON key "can_produce" or
 * "canProduce", but is always written as "canProduce".
 */
package io.evbenor.core.network.models

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonNames

@Serializable
data class MediaPreset(
    @JsonNames("can_produce")
    val canProduce: String
)
