/*
 * Connects the waitlist host to the socket service. Pushed socket events become a flow of
 * WaitlistHostEvents, and the class also wraps the request and send calls that list, accept and
 * reject waitlisted participants. Each collection of hostEvents registers its own listener for two
 * event ids and removes it when the flow closes. Payloads are decoded with their message ADAPTERs,
 * and waiting-room requests are mapped to WaitlistedParticipant by the companion extension.
 */
package io.evbenor.core.waitingroom.hive

import io.evbenor.core.Result
import io.evbenor.core.observability.DyteLogger
import io.evbenor.core.socket.socketservice.ISockratesSocketService
import io.evbenor.core.socket.socketservice.SocketServiceEventListener
import io.evbenor.core.socket.socketservice.SocketServiceUtils.MediaEvent
import io.evbenor.core.socket.socketservice.SocketServiceUtils.RoomEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.flowOn
import media.edge.PeerJoinBroadcastResponse
import socket.room.AcceptWaitingRoomRequests
import socket.room.DenyWaitingRoomRequests
import socket.room.GetWaitingRoomRequests
import socket.room.WaitingRoomRequest

internal class DefaultWaitlistHostSocketHandler(
    private val socketService: ISockratesSocketService
) : WaitlistHostSocketHandler {

    /**
     * Returns a flow of [WaitlistHostEvent]s.
     */
    override val hostEvents: Flow<WaitlistHostEvent> get() {
        // This is a getter, so every access builds a new cold flow. No listener is registered
        // until that flow is collected.
        return callbackFlow {
            val socketServiceEventListener = object : SocketServiceEventListener {
                override fun onEvent(event: Int, eventId: String?, payload: ByteArray?) {
                    // The socket service invokes this callback. It forwards to
                    // handleWaitlistHostEvent with this producer scope, which uses trySend so the
                    // callback never suspends.
                    handleWaitlistHostEvent(event, payload, this@callbackFlow)
                }
            }

            subscribeWaitlistHostSocketEvents(socketServiceEventListener)

            // awaitClose keeps the producer running until the collector cancels. Its block must
            // remove this same listener instance, or the socket service would keep calling into a
            // closed channel.
            awaitClose {
                unsubscribeWaitlistHostSocketEvents(socketServiceEventListener)
            }
        }
            .flowOn(Dispatchers.Default)
    }

    /**
     * Get list of waitlisted participants.
     * It requests the waitlisted participants from the socket service.
     */
    override suspend fun getWaitlistedParticipants(): List<WaitlistedParticipant> {
        // A null response and a decode failure both return an empty list, so an empty result does
        // not tell them apart from an empty waitlist.
        val responseData = socketService.requestResponse(RoomEvent.GET_WAITING_ROOM_REQUESTS.id, null)
            ?: return emptyList()

        val getWaitingRoomRequestsResponse = try {
            GetWaitingRoomRequests
                .ADAPTER
                .decode(responseData)
        } catch (e: Exception) {
            DyteLogger.warn(
                "WaitlistHostSocketHandler::getWaitlistedParticipants::failed to decode GetWaitingRoomRequests"
            )
            return emptyList()
        }

        return getWaitingRoomRequestsResponse
            .requests
            .map { it.toWaitlistedParticipant() }
    }

    /**
     * Accept the waitlisted participants.
     */
    override suspend fun acceptWaitlistedParticipant(waitlistedUserIds: List<String>): Result<Unit, Exception> {
        val payload = AcceptWaitingRoomRequests(waitlistedUserIds)

        // Any exception from encoding or sending becomes Result.Failure. Success means only that
        // send returned without throwing.
        return try {
            socketService.send(
                RoomEvent.ACCEPT_WAITING_ROOM_REQUESTS.id,
                AcceptWaitingRoomRequests.ADAPTER.encode(payload)
            )
            Result.Success(Unit)
        } catch (e: Exception) {
            Result.Failure(e)
        }
    }

    /**
     * Reject the waitlisted participants.
     */
    override suspend fun rejectWaitlistedParticipant(waitlistedUserIds: List<String>): Result<Unit, Exception> {
        // This mirrors acceptWaitlistedParticipant, but it sends the deny event with a
        // DenyWaitingRoomRequests payload.
        val payload = DenyWaitingRoomRequests(waitlistedUserIds)
        return try {
            socketService.send(
                RoomEvent.DENY_WAITING_ROOM_REQUESTS.id,
                DenyWaitingRoomRequests.ADAPTER.encode(payload)
            )
            Result.Success(Unit)
        } catch (e: Exception) {
            Result.Failure(e)
        }
    }

    // Subscribes the listener to the waitlist host socket events.
    private fun subscribeWaitlistHostSocketEvents(socketServiceEventListener: SocketServiceEventListener) {
        // GET_WAITING_ROOM_REQUESTS delivers the full waitlist, and PEER_JOINED_BROADCAST reports
        // a peer joining. The same listener receives both, and handleWaitlistHostEvent tells them
        // apart by event id.
        socketService.subscribe(
            event = RoomEvent.GET_WAITING_ROOM_REQUESTS.id,
            listener = socketServiceEventListener
        )
        socketService.subscribe(
            event = MediaEvent.PEER_JOINED_BROADCAST.id,
            listener = socketServiceEventListener
        )
    }

    // Unsubscribes the listener from the events subscribed in [subscribeWaitlistHostSocketEvents()].
    internal fun unsubscribeWaitlistHostSocketEvents(socketServiceEventListener: SocketServiceEventListener) {
        socketService.unsubscribe(
            event = RoomEvent.GET_WAITING_ROOM_REQUESTS.id,
            listener = socketServiceEventListener
        )
        socketService.unsubscribe(
            event = MediaEvent.PEER_JOINED_BROADCAST.id,
            listener = socketServiceEventListener
        )
    }

    // Handles host socket events and sends [WaitlistHostEvent]s to [hostEventsFlow]
    internal fun handleWaitlistHostEvent(
        event: Int,
        payload: ByteArray?,
        hostEventsFlow: ProducerScope<WaitlistHostEvent>
    ) {
        when (event) {
            // A payload with two requests emits WaitlistUpdated holding two participants. A null
            // or undecodable payload still emits WaitlistUpdated, with an empty list.
            RoomEvent.GET_WAITING_ROOM_REQUESTS.id -> {
                val waitlistedParticipants = payload?.let {
                    try {
                        GetWaitingRoomRequests.ADAPTER.decode(payload)
                            .requests
                            .map { it.toWaitlistedParticipant() }
                    } catch (e: Exception) {
                        DyteLogger.warn(
                            "WaitlistHostSocketHandler::handleWaitlistHostEvent::failed to decode GetWaitingRoomRequests"
                        )
                        emptyList()
                    }
                } ?: emptyList()

                // The trySend result is ignored. If the channel is closed or its buffer is full,
                // the update is dropped rather than blocking the socket callback.
                hostEventsFlow.trySend(WaitlistHostEvent.WaitlistUpdated(waitlistedParticipants))
            }

            MediaEvent.PEER_JOINED_BROADCAST.id -> {
                // Unlike the waitlist branch, a null payload here emits nothing.
                if (payload == null) return

                try {
                    // PeerJoinedMeeting is sent only when both participant and peer_id are
                    // non-null. Decode errors are swallowed without logging. Event ids that match
                    // neither branch do nothing.
                    PeerJoinBroadcastResponse.ADAPTER.decode(payload)
                        .participant
                        ?.peer_id
                        ?.also { peerId ->
                            hostEventsFlow.trySend(WaitlistHostEvent.PeerJoinedMeeting(peerId = peerId))
                        }
                } catch (e: Exception) {
                    // ignore
                }
            }
        }
    }

    companion object {
        /**
         * Copies peer_id, user_id and display_name straight across with no checks.
         */
        internal fun WaitingRoomRequest.toWaitlistedParticipant(): WaitlistedParticipant {
            return WaitlistedParticipant(
                peerId = peer_id,
                userId = user_id,
                displayName = display_name
            )
        }
    }
}
