/*
 * Keeps the waiting-room list in step with a room-node socket and sends host decisions back over
 * that socket. At construction the class registers socket listeners. Peer-joined, waitlist-added
 * and waitlist-closed messages update the list through inherited methods run on the given scope.
 * Rejected and accepted messages set the local participant's waitlist status and emit internal
 * events, and acceptance also asks for a room-node connection. On room join, a host who may accept
 * requests seeds the list from the join payload. Accept and reject each send one message carrying
 * the peer id and wrap any thrown exception in a Result.
 */
package io.evbenor.core.waitingroom.roomnode

import io.evbenor.core.Result
import io.evbenor.core.controllers.ParticipantController
import io.evbenor.core.events.EventEmitter
import io.evbenor.core.events.InternalEvents
import io.evbenor.core.feat.DyteWaitlistedParticipant
import io.evbenor.core.host.IHostController
import io.evbenor.core.models.DyteSelfParticipant
import io.evbenor.core.models.WaitListStatus
import io.evbenor.core.socket.RoomNodeSocketService
import io.evbenor.core.socket.SocketMessageEventListener
import io.evbenor.core.socket.events.InboundMeetingEventType
import io.evbenor.core.socket.events.OutboundMeetingEventType
import io.evbenor.core.socket.events.payloadmodel.InboundMeetingEvent
import io.evbenor.core.socket.events.payloadmodel.inbound.WebSocketMeetingPeerUser
import io.evbenor.core.socket.events.payloadmodel.inbound.WebSocketWaitlistPeerAdded
import io.evbenor.core.socket.events.payloadmodel.inbound.WebSocketWaitlistPeerClosed
import io.evbenor.core.socket.events.payloadmodel.outbound.WebSocketJoinRoomModel
import io.evbenor.core.waitingroom.BaseWaitlistController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

internal class RoomNodeWaitlistController(
  private val roomNodeSocket: RoomNodeSocketService,
  internalEventsEmitter: EventEmitter<InternalEvents>,
  selfParticipant: DyteSelfParticipant,
  scope: CoroutineScope,
  participantController: ParticipantController,
  hostController: IHostController
) :
  BaseWaitlistController(
    internalEventsEmitter,
    selfParticipant,
    scope,
    participantController,
    hostController
  ) {
  /**
   * Each listener casts the payload to the class it expects for its event type, so a mismatched
   * payload throws ClassCastException inside that listener.
   */
  init {
    roomNodeSocket.addMessageEventListener(
      InboundMeetingEventType.WEB_SOCKET_PEER_JOINED,
      object : SocketMessageEventListener {
        override suspend fun onMessageEvent(event: InboundMeetingEvent) {
          val payload = (event.payload as WebSocketMeetingPeerUser)
          // The refresh is launched on the controller scope and not awaited, so the listener
          // returns before the waitlist is updated.
          scope.launch { refreshWaitlistOnPeerJoined(payload.id) }
        }
      }
    )

    roomNodeSocket.addMessageEventListener(
      InboundMeetingEventType.WEB_SOCKET_WAITLIST_PEER_ADDED,
      object : SocketMessageEventListener {
        override suspend fun onMessageEvent(event: InboundMeetingEvent) {
          val payload = (event.payload as WebSocketWaitlistPeerAdded)
          // Only the id and name come from the payload; the second argument is always passed as
          // null.
          scope.launch { addParticipantToWaitlist(payload.id, null, payload.name) }
        }
      }
    )

    roomNodeSocket.addMessageEventListener(
      InboundMeetingEventType.WEB_SOCKET_WAITLIST_PEER_CLOSED,
      object : SocketMessageEventListener {
        override suspend fun onMessageEvent(event: InboundMeetingEvent) {
          val payload = (event.payload as WebSocketWaitlistPeerClosed)
          scope.launch { removeParticipantFromWaitlist(payload.id) }
        }
      }
    )

    roomNodeSocket.addMessageEventListener(
      InboundMeetingEventType.WEB_SOCKET_WAITLIST_PEER_REJECTED,
      object : SocketMessageEventListener {
        override suspend fun onMessageEvent(event: InboundMeetingEvent) {
          // The status is assigned before the event is emitted, so the new value is already in
          // place when the event is raised.
          selfParticipant._waitListStatus = WaitListStatus.REJECTED
          internalEventsEmitter.emitEvent { onWaitlistEntryRejected() }
        }
      }
    )

    roomNodeSocket.addMessageEventListener(
      InboundMeetingEventType.WEB_SOCKET_WAITLIST_PEER_ACCEPTED,
      object : SocketMessageEventListener {
        override suspend fun onMessageEvent(event: InboundMeetingEvent) {
          selfParticipant._waitListStatus = WaitListStatus.ACCEPTED
          internalEventsEmitter.emitEvent { onWaitlistEntryAccepted() }
          // Acceptance emits two events in this order: first the accepted notice, then the request
          // to connect to the room node.
          internalEventsEmitter.emitEvent { connectToRoomNode() }
        }
      }
    )
  }

  /**
   * The base handling runs first. Seeding then happens only when self permissions allow accepting
   * requests, so other participants never load the peers already waiting.
   */
  override fun onRoomJoined(webSocketJoinRoomModel: WebSocketJoinRoomModel) {
    super.onRoomJoined(webSocketJoinRoomModel)
    if (selfPermissions.waitingRoom.canAcceptRequests) {
      // runBlocking on the scope's context blocks the calling thread until every waitlisted peer
      // from the join payload is added, in payload order. An empty list adds nothing.
      runBlocking(scope.coroutineContext) {
        webSocketJoinRoomModel.waitlistedPeers.forEach {
          this@RoomNodeWaitlistController.addParticipantToWaitlist(it.id, null, it.name)
        }
      }
    }
  }

  /**
   * Requests are accepted one at a time. A failure is logged and skipped rather than stopping the
   * loop. For example, with three peers where the second fails, the result is Success holding the
   * first and third.
   */
  override suspend fun acceptAllWaitingRequestsInternal(
    waitlist: List<DyteWaitlistedParticipant>
  ): Result<List<DyteWaitlistedParticipant>, Exception> {
    val acceptedParticipants = mutableListOf<DyteWaitlistedParticipant>()
    waitlist.forEach {
      val res = acceptWaitlistedRequestInternal(it)
      when (res) {
        is Result.Failure -> {
          logger.error(
            "WaitlistController::acceptAllWaitingRequests::failed to accept ${it.id}",
            res.value
          )
        }
        is Result.Success -> {
          acceptedParticipants.add(it)
        }
      }
    }

    // An empty input waitlist also ends here as Failure, as does one where every accept failed.
    return if (acceptedParticipants.isNullOrEmpty()) {
      Result.Failure(Exception("Failed to accept all waiting requests"))
    } else {
      Result.Success(acceptedParticipants)
    }
  }

  override suspend fun acceptWaitlistedRequestInternal(
    waitlistedParticipant: DyteWaitlistedParticipant
  ): Result<Unit, Exception> {
    return try {
      // Success only means that sendMessage returned without throwing. It does not confirm that
      // the room node applied the acceptance.
      roomNodeSocket.sendMessage(
        OutboundMeetingEventType.ACCEPT_WAITLIST_REQUEST,
        JsonObject(mutableMapOf("id" to JsonPrimitive(waitlistedParticipant.id)))
      )
      Result.Success(Unit)
    } catch (e: Exception) {
      Result.Failure(e)
    }
  }

  override suspend fun rejectWaitlistedRequestInternal(
    waitlistedParticipant: DyteWaitlistedParticipant
  ): Result<Unit, Exception> {
    return try {
      // This mirrors the accept path, differing only in the outbound event type.
      roomNodeSocket.sendMessage(
        OutboundMeetingEventType.REJECT_WAITLIST_REQUEST,
        JsonObject(mutableMapOf("id" to JsonPrimitive(waitlistedParticipant.id)))
      )
      Result.Success(Unit)
    } catch (e: Exception) {
      Result.Failure(e)
    }
  }
}
