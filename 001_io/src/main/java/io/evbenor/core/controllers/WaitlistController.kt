/*
 * Keeps the local list of peers waiting to be admitted and reports every change to it through the
 * event controller. Socket handlers add peers when the room is joined or a peer is added, and
 * remove them when the peer joins, is accepted or closes. The accept and reject methods first
 * check the preset's waiting-room permission, then send the request over the socket and update the
 * list. The self-accepted and self-rejected handlers update the local user's wait-list status
 * instead, and only acceptance goes on to join the room.
 */
package io.evbenor.core.controllers

import io.evbenor.core.feat.DyteWaitlistedParticipant
import io.evbenor.core.feat.ParticipantFlags
import io.evbenor.core.models.WaitListStatus
import io.evbenor.core.socket.events.OutboundMeetingEventType
import io.evbenor.core.socket.events.payloadmodel.inbound.WebSocketMeetingPeerUser
import io.evbenor.core.socket.events.payloadmodel.inbound.WebSocketWaitlistPeerAccepted
import io.evbenor.core.socket.events.payloadmodel.inbound.WebSocketWaitlistPeerAdded
import io.evbenor.core.socket.events.payloadmodel.inbound.WebSocketWaitlistPeerClosed
import io.evbenor.core.socket.events.payloadmodel.inbound.WebSocketWaitlistPeerRejected
import io.evbenor.core.socket.events.payloadmodel.outbound.WebSocketJoinRoomModel
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

public class WaitlistController(
  controllerContainer: IControllerContainer
) : BaseController(controllerContainer), IWaitlistController {
  /**
   * The socket handlers add to this list and remove from it, matching entries by id; the accept
   * and reject methods remove the participant object itself.
   */
  public override val waitlistedParticipants: ArrayList<DyteWaitlistedParticipant> = ArrayList()

  override fun handleRoomJoined(webSocketJoinRoomModel: WebSocketJoinRoomModel) {
    // Hosts without permission to accept requests never see the peers already waiting when they
    // join.
    if(controllerContainer.presetController.permissions.waitingRoom.canAcceptRequests) {
      webSocketJoinRoomModel.waitlistedPeers?.forEach { webSocketMeetingPeerUser ->

        val waitlistedParticipant = DyteWaitlistedParticipant(
          userId = webSocketMeetingPeerUser.id ?: throw IllegalArgumentException("Required value was null."),
          id = webSocketMeetingPeerUser.id ?: throw IllegalArgumentException("Required value was null."),
          name = webSocketMeetingPeerUser.name ?: throw IllegalArgumentException("Required value was null."),
          picture = null,
          isSkipTile = false,
          clientSpecificId = null,
          flags = ParticipantFlags(false, false, false),
          presetName = webSocketMeetingPeerUser.participantMetadata.presetName ?: "",
          controllerContainer = controllerContainer
        )

        handleWaitlistedPeer(waitlistedParticipant)
      }
    }
  }

  public override fun onPeerJoined(meetingPeerUser: WebSocketMeetingPeerUser) {
    // If peer is here means that this is result of accept waitlist peer or
    // when self accepts waitlist request and joins in successfully.
    val waitlistedPeer = waitlistedParticipants.firstOrNull {
      it.id == meetingPeerUser.id
    }

    waitlistedPeer?.let {
      waitlistedParticipants.remove(it)
      controllerContainer.eventController.triggerEvent(
        DyteEventType.OnWaitListPeerAccepted(it)
      )
    }
  }

  /**
   * Peers added this way get an empty preset name, because this payload's fields are used without
   * any null checks.
   */
  public override fun onWaitlistPeerAdded(webSocketWaitlistPeerAdded: WebSocketWaitlistPeerAdded) {
    val waitlistedParticipant = DyteWaitlistedParticipant(
      userId = webSocketWaitlistPeerAdded.id,
      id = webSocketWaitlistPeerAdded.id,
      name = webSocketWaitlistPeerAdded.name,
      picture = null,
      isSkipTile = false,
      clientSpecificId = null,
      flags = ParticipantFlags(false, false, false),
      presetName = "",
      controllerContainer = controllerContainer
    )

    handleWaitlistedPeer(waitlistedParticipant)
  }

  private fun handleWaitlistedPeer(participant: DyteWaitlistedParticipant) {
    // Entries are not checked against existing ids, so a second add for the same peer gives two
    // entries and two joined events.
    waitlistedParticipants.also {
      it.add(participant)
    }

    controllerContainer.eventController.triggerEvent(
      DyteEventType.OnWaitListPeerJoined(
        participant
      )
    )
  }

  public override fun onWaitlistPeerAccepted(webSocketWaitlistPeerAccepted: WebSocketWaitlistPeerAccepted) {
    // The status is set before the events fire, so listeners that read the self status already see
    // ACCEPTED.
    controllerContainer.selfController.self._waitListStatus = WaitListStatus.ACCEPTED

    controllerContainer.eventController.triggerEvent(
      DyteEventType.OnWaitListPeerAccepted(
        DyteWaitlistedParticipant.get(controllerContainer.selfController.self)
      )
    )
    controllerContainer.eventController.triggerEvent(
      DyteEventType.OnSelfWaitListStatusUpdate(WaitListStatus.ACCEPTED)
    )

    // join room after waitlisted peer is accepted
    serialScope.launch {
      // This runs on serialScope in the background, so this handler returns before the room join
      // finishes.
      controllerContainer.roomNodeController.joinRoom()
    }
  }

  public override fun onWaitlistPeerRejected(webSocketWaitlistPeerRejected: WebSocketWaitlistPeerRejected) {
    // Rejection only updates the status and fires events; nothing joins or leaves the room here.
    controllerContainer.selfController.self._waitListStatus = WaitListStatus.REJECTED

    controllerContainer.eventController.triggerEvent(
      DyteEventType.OnWaitListPeerRejected(
        DyteWaitlistedParticipant.get(controllerContainer.selfController.self)
      )
    )
    controllerContainer.eventController.triggerEvent(
      DyteEventType.OnSelfWaitListStatusUpdate(WaitListStatus.REJECTED)
    )
  }

  public override fun onWaitlistPeerClosed(webSocketWaitlistPeerClosed: WebSocketWaitlistPeerClosed) {
    // A close for an id that is not in the list is ignored and fires no event.
    val waitlistedPeer = waitlistedParticipants.firstOrNull {
      it.id == webSocketWaitlistPeerClosed.id
    }

    waitlistedPeer?.let {
      waitlistedParticipants.remove(it)
      controllerContainer.eventController.triggerEvent(DyteEventType.OnWaitListPeerClosed(it))
    }
  }

  /**
   * The participants' waitlisted collection is this list, and each accept removes from it, so the
   * loop walks a copy.
   */
  public override suspend fun acceptAllWaitingRequests() {
    // Without the permission this throws before anything is sent, so no request in the batch is
    // accepted.
    if(!controllerContainer.presetController.permissions.waitingRoom.canAcceptRequests) {
      throw UnsupportedOperationException("not permitted to accept all waitlisted request")
    }

    controllerContainer.participantController.meetingRoomParticipants.waitlisted.toList().forEach {
      acceptWaitlistedRequest(it)
    }
  }

  public override suspend fun acceptWaitlistedRequest(dyteMeetingParticipant: DyteWaitlistedParticipant) {
    if(!controllerContainer.presetController.permissions.waitingRoom.canAcceptRequests) {
      throw UnsupportedOperationException("not permitted to accept waitlisted request")
    }

    val content = HashMap<String, JsonElement>()
    // The payload holds only the peer's id, as in {"id": "<peer id>"}.
    content["id"] = JsonPrimitive(dyteMeetingParticipant.id)
    controllerContainer.socketController.sendMessage(
      OutboundMeetingEventType.ACCEPT_WAITLIST_REQUEST,
      JsonObject(content)
    )

    // Removal and the accepted event run right after the message is sent, without waiting for a
    // reply from the server.
    waitlistedParticipants.remove(dyteMeetingParticipant)
    controllerContainer.eventController.triggerEvent(
      DyteEventType.OnWaitListPeerAccepted(dyteMeetingParticipant)
    )
  }

  public override suspend fun rejectWaitlistedRequest(dyteMeetingParticipant: DyteWaitlistedParticipant) {
    if(!controllerContainer.presetController.permissions.waitingRoom.canAcceptRequests) {
      throw UnsupportedOperationException("not permitted to reject waitlisted request")
    }

    val content = HashMap<String, JsonElement>()
    content["id"] = JsonPrimitive(dyteMeetingParticipant.id)
    controllerContainer.socketController.sendMessage(
      OutboundMeetingEventType.REJECT_WAITLIST_REQUEST,
      JsonObject(content)
    )

    // This mirrors the accept path: the peer is removed locally and the rejected event fires right
    // after the reject message is sent.
    waitlistedParticipants.remove(dyteMeetingParticipant)
    controllerContainer.eventController.triggerEvent(
      DyteEventType.OnWaitListPeerRejected(dyteMeetingParticipant)
    )
  }
}
