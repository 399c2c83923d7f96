/*
 * Host-side waitlist events: a new list of waitlisted participants, or a peer joining the meeting.
 */
package io.evbenor.core.waitingroom.hive

internal sealed interface WaitlistHostEvent {
    data class WaitlistUpdated(
        val waitlist: List<WaitlistedParticipant>
    ) : WaitlistHostEvent

    data class PeerJoinedMeeting(
        val peerId: String
    ) : WaitlistHostEvent
}
