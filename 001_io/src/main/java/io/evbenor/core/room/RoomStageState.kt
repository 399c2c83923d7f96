/*
 * Snapshot of stage membership as three sets of peer ids: on stage, approved, and requesting.
 */
package io.evbenor.core.room

data class RoomStageState(
    val onStagePeerIds: Set<String>,
    val approvedStagePeerIds: Set<String>,
    val requestStagePeerIds: Set<String>
)
