/*
 * Forwards waiting-room accept and reject events from the socket service to the one waitlist
 * subscriber held in the inherited `subscriber` property. Subscribe registers a single shared
 * listener for both events, then lets the base class handle the subscriber. Unsubscribe removes
 * those registrations when the given subscriber is the current one. Each incoming event is matched
 * by id and routed to the subscriber's accepted or rejected callback.
 */
package io.evbenor.core.waitingroom.hive

import io.evbenor.core.socket.socketservice.ISockratesSocketService
import io.evbenor.core.socket.socketservice.SocketServiceEventListener
import io.evbenor.core.socket.socketservice.SocketServiceUtils.RoomEvent
import io.evbenor.core.waitingroom.WaitlistSubscription

/**
 *  Hive waitlist subscription to listen for waitlist socket events:
 *  WAITING_ROOM_REQUEST_ACCEPTED, WAITING_ROOM_REQUEST_REJECTED
 *  @property socketService socket service to listen for the events
 * */
internal class HiveWaitlistSubscription(
    private val socketService: ISockratesSocketService
) : WaitlistSubscription() {

    // TODO: check for race conditions
    override fun subscribe(subscriber: WaitlistSubscriber):Boolean {

        // Listeners are registered only while no subscriber is set, so a second subscribe call
        // does not add the same listener again.
        if (this.subscriber == null) {
            socketService.subscribe(
                event = RoomEvent.WAITING_ROOM_REQUEST_ACCEPTED.id,
                listener = waitlistStatusSocketServiceListener
            )
            socketService.subscribe(
                event = RoomEvent.WAITING_ROOM_REQUEST_REJECTED.id,
                listener = waitlistStatusSocketServiceListener
            )
        }
        // The base class's return value is passed back unchanged as the result.
        return super.subscribe(subscriber)
    }

    override fun unsubscribe(subscriber: WaitlistSubscriber):Boolean {
        // Only the current subscriber can remove the socket registrations; any other subscriber
        // goes straight to the base class.
        if (this.subscriber == subscriber) {
            socketService.unsubscribe(
                event = RoomEvent.WAITING_ROOM_REQUEST_ACCEPTED.id,
                listener = waitlistStatusSocketServiceListener
            )
            socketService.unsubscribe(
                event = RoomEvent.WAITING_ROOM_REQUEST_REJECTED.id,
                listener = waitlistStatusSocketServiceListener
            )
        }
        return super.unsubscribe(subscriber)
    }

    /**
     * One listener object serves both events, and the same instance is passed to both the
     * subscribe and unsubscribe calls.
     */
    private val waitlistStatusSocketServiceListener = object : SocketServiceEventListener {
        override fun onEvent(event: Int, eventId: String?, payload: ByteArray?) {
            // The eventId argument is not forwarded.
            handleWaitlistStatusSocketEvent(event, payload)
        }
    }

    private fun handleWaitlistStatusSocketEvent(event: Int, payload: ByteArray?) {
        when (event) {
            RoomEvent.WAITING_ROOM_REQUEST_ACCEPTED.id -> {
                // Copying into a local means the null check and the callback use the same
                // subscriber value.
                val waitlistSubscriber = subscriber
                waitlistSubscriber?.onWaitingRequestAccepted()
            }
            RoomEvent.WAITING_ROOM_REQUEST_REJECTED.id -> {
                val waitlistSubscriber = subscriber
                waitlistSubscriber?.onWaitingRequestRejected()
            }
        }
    }
}
