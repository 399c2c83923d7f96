/*
 * Plain value for one peer: ids, display name, stage status, preset and picture details, waitlist
 * state and optional flags. Only peerId, userId, displayName and waitlisted are non-null.
 */
package io.evbenor.core.room

import io.evbenor.core.controllers.StageStatus

data class RoomPeerInfo(
    val peerId: String,
    val userId: String,
    val displayName: String,
    val stageStatus: StageStatus?,
    val customParticipantId: String?,
    val presetId: String?,
    val presetName: String?,
    val displayPictureUrl: String?,
    val waitlisted: Boolean,
    val flags: PeerFlags?,
) {
    data class PeerFlags(
        val recorderType: String,
        val hiddenParticipant: Boolean,
    )
}
