/*
 * Immutable value holding one room participant's identity, display details, optional stage status
 * and waitlist flag.
 */
package io.evbenor.core.room

import io.evbenor.core.controllers.StageStatus

/**
 * As a data class, equality and hashing compare every field, including the nullable ones.
 */
data class RoomParticipantInfo(
    val peerId: String,
    val userId: String,
    val displayName: String,
    val stageStatus: StageStatus?,
    val customParticipantId: String?,
    val presetId: String?,
    val displayPictureUrl: String?,
    val waitlisted: Boolean
)
