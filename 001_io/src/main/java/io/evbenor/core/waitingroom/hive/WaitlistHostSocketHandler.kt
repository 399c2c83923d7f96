package io.evbenor.core.waitingroom.hive

import io.evbenor.core.Result

import kotlinx.coroutines.flow.Flow

/**
 * Handles the socket events related to waitlist for host.
 *
 * Host can:
 * 1. get list of waitlisted participants
 * 2. accept requests
 * 3. reject requests
 * */
internal interface WaitlistHostSocketHandler {

    /**
     * Stream of waitlist changes and peers admitted into the meeting, for host-side observers.
     */
    val hostEvents: Flow<WaitlistHostEvent>

    /**
     * Get list of waitlisted participants
     * @return list of waitlisted participants
     * */
    suspend fun getWaitlistedParticipants(): List<WaitlistedParticipant>

    /**
     * Approve waitlist requests
     * @param waitlistedUserIds List of user ids to approve waitlist requests
     * @return result of the approval request
     * */
    suspend fun acceptWaitlistedParticipant(waitlistedUserIds: List<String>): Result<Unit, Exception>

    /**
     * Decline waitlist requests
     * @param waitlistedUserIds List of user ids to reject waitlist requests
     * @return result of the rejection request
     **/
    suspend fun rejectWaitlistedParticipant(waitlistedUserIds: List<String>): Result<Unit, Exception>
}
