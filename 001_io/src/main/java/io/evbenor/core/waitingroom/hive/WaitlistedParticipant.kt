/*
 * A waitlisted participant, identified by peer id and user id, with a display name.
 */
package io.evbenor.core.waitingroom.hive

internal data class WaitlistedParticipant(
    val peerId: String,
    val userId: String,
    val displayName: String,
)
