/*
 * Handles an inbound socket event that refuses the local participant entry: it sets the wait-list
 * status to rejected and raises one internal event.
 */
package io.evbenor.core.waitingroom.roomnode

import io.evbenor.core.events.EventEmitter
import io.evbenor.core.events.InternalEvents
import io.evbenor.core.models.DyteSelfParticipant
import io.evbenor.core.models.WaitListStatus
import io.evbenor.core.socket.SocketMessageEventListener
import io.evbenor.core.socket.events.payloadmodel.InboundMeetingEvent

internal class WaitlistRejectedListener(
    private val selfParticipant: DyteSelfParticipant,
    private val internalEventsEmitter: EventEmitter<InternalEvents>
) : SocketMessageEventListener {
    /**
     * The event payload is never read; receiving this message alone decides the outcome.
     */
    suspend override fun onMessageEvent(event: InboundMeetingEvent) {
        selfParticipant._waitListStatus = WaitListStatus.REJECTED
        // Unlike acceptance, no notifier event follows.
        internalEventsEmitter.emitEvent(WaitlistRejectedEventHandler)
    }
}
