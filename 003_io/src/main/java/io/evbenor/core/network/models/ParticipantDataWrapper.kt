/*
 * Pairs a participant with its preset in one serializable payload.
 */
package io.evbenor.core.network.models

import kotlinx.serialization.Serializable

@Serializable
data class ParticipantDataWrapper(
    val participant: ParticipantData,
    val preset: ParticipantPreset
)
