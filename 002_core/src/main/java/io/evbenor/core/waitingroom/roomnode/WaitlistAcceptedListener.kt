/*
 * Handles an inbound socket event that admits the local participant from the waiting list. It
 * marks the self participant as accepted, then raises two internal events in turn, the handler
 * event before the notifier event.
 */
package io.evbenor.core.waitingroom.roomnode

import io.evbenor.core.events.EventEmitter
import io.evbenor.core.events.InternalEvents
import io.evbenor.core.models.DyteSelfParticipant
import io.evbenor.core.models.WaitListStatus
import io.evbenor.core.socket.SocketMessageEventListener
import io.evbenor.core.socket.events.payloadmodel.InboundMeetingEvent

internal class WaitlistAcceptedListener(
    private val selfParticipant: DyteSelfParticipant,
    private val internalEventsEmitter: EventEmitter<InternalEvents>
) : SocketMessageEventListener {
    suspend override fun onMessageEvent(event: InboundMeetingEvent) {
        // Status is stored before either emit, so it already reads ACCEPTED when the events go
        // out.
        selfParticipant._waitListStatus = WaitListStatus.ACCEPTED
        internalEventsEmitter.emitEvent(WaitlistAcceptedEventHandler)
        internalEventsEmitter.emitEvent(WaitlistAcceptedNotifier)
    }
}
