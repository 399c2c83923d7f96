/*
 * Wait-list callbacks, each passing the DyteWaitlistedParticipant concerned. All four have empty
 * defaults, so implementers override only the ones they use.
 */
package io.evbenor.core.listeners

import io.evbenor.core.feat.DyteWaitlistedParticipant

interface DyteWaitlistEventsListener {
    fun onWaitListParticipantJoined(participant: DyteWaitlistedParticipant) {}
    fun onWaitListParticipantAccepted(participant: DyteWaitlistedParticipant) {}
    fun onWaitListParticipantRejected(participant: DyteWaitlistedParticipant) {}
    fun onWaitListParticipantClosed(participant: DyteWaitlistedParticipant) {}
}
