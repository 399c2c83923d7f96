/*
 * Tracks the webinar stage for this participant and for the host's queue of pending requests to
 * present. The listeners registered in init cast each inbound payload to its expected class and
 * pass it to the on* handlers. Those handlers update the shared requestsToPresent list or the
 * isPresenting flag, then raise the matching event through the event controller. Outbound calls
 * such as join, leave, withdraw, accept and reject only send socket messages; the queue changes
 * later, when the resulting inbound events arrive. handleRoomJoined replaces the whole queue, so
 * any request recorded before it is dropped.
 */
package io.evbenor.core.controllers

import io.evbenor.core.models.DyteMediaPermission
import io.evbenor.core.socket.SocketMessageEventListener
import io.evbenor.core.socket.events.InboundMeetingEventType
import io.evbenor.core.socket.events.OutboundMeetingEventType
import io.evbenor.core.socket.events.payloadmodel.BasePayloadModel
import io.evbenor.core.socket.events.payloadmodel.InboundMeetingEvent
import io.evbenor.core.socket.events.payloadmodel.inbound.WebSocketPeerLeftModel
import io.evbenor.core.socket.events.payloadmodel.inbound.WebSocketWebinarPresentRequestAccepted
import io.evbenor.core.socket.events.payloadmodel.inbound.WebSocketWebinarRequestToJoinPeerAdded
import io.evbenor.core.socket.events.payloadmodel.inbound.WebSocketWebinarStagePeer
import io.evbenor.core.socket.events.payloadmodel.outbound.WebSocketJoinRoomModel
import io.evbenor.core.socket.socketservice.IStageSocketHandler
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject

class StageController(
    stageSocketHandler: IStageSocketHandler,
    controllerContainer: IControllerContainer,
) : BaseController(controllerContainer), IStageController {
    /**
     * Pending requests seen by the host. Peer-added events and the room snapshot fill it, and
     * added, rejected, left and withdrawn events remove from it. Adds are not checked for
     * duplicates, but every removal drops all entries sharing an id at once.
     */
    private val requestsToPresent = mutableListOf<RequestToPresentParticipant>()

    /**
     * Set to true by onStartedPresenting and acceptRequestToPresent, and to false by
     * onStoppedPresenting and rejectRequestToPresent.
     */
    private var isPresenting: Boolean = false

    /**
     * The room node's stage pushes are handed to the on* members below.
     */
    override fun init() {
        // orEmpty turns a missing id, name or request type into an empty string, so such a request
        // is still queued rather than skipped.
        on(InboundMeetingEventType.WEB_SOCKET_REQUEST_TO_JOIN_STAGE_PEER_ADDED) {
            // Each cast assumes the socket controller delivers the payload class that matches the
            // registered type; a different or null payload throws inside the listener.
            val peer = it as WebSocketWebinarRequestToJoinPeerAdded
            onRequestToPresentPeerAdded(
                RequestToPresentParticipant(peer.id.orEmpty(), peer.name.orEmpty(), peer.requestToJoinType?.name.orEmpty())
            )
        }
        on(InboundMeetingEventType.WEB_SOCKET_REQUEST_TO_JOIN_STAGE_ACCEPTED) {
            onRequestedToPresent((it as WebSocketWebinarPresentRequestAccepted).requestToJoinType?.name.orEmpty())
        }
        on(InboundMeetingEventType.WEB_SOCKET_PEER_ADDED_TO_STAGE) { onPeerAddedToStage((it as WebSocketWebinarStagePeer).id.orEmpty()) }
        on(InboundMeetingEventType.WEB_SOCKET_PEER_REJECTED_TO_JOIN_STAGE) {
            onPeerRejectedToStage((it as WebSocketWebinarStagePeer).id.orEmpty())
        }
        on(InboundMeetingEventType.WEB_SOCKET_REQUEST_TO_JOIN_STAGE_PEER_WITHDRAWN) {
            onRequestToPresentPeerWithdrawn(it as WebSocketWebinarStagePeer)
        }
        on(InboundMeetingEventType.WEB_SOCKET_PEER_LEFT) { onRequestToPresentPeerClosed(it as WebSocketPeerLeftModel) }
        on(InboundMeetingEventType.WEB_SOCKET_STARTED_PRESENTING) { onStartedPresenting() }
        on(InboundMeetingEventType.WEB_SOCKET_STOPPED_PRESENTING) { onStoppedPresenting() }
    }

    /**
     * Registers one listener per event type. Its suspend callback runs the handler synchronously
     * with the event's payload, so each handler's list and flag updates finish before that
     * listener returns.
     */
    private fun on(type: InboundMeetingEventType, handle: (BasePayloadModel?) -> Unit) =
        controllerContainer.socketController.addMessageEventListener(type, object : SocketMessageEventListener {
            override suspend fun onMessageEvent(event: InboundMeetingEvent) = handle(event.payload)
        })

    override suspend fun joinStage() {
        val permissions = controllerContainer.presetController.permissions

        // The host sends START_PRESENTING directly only when neither video nor audio is
        // CAN_REQUEST and at least one is ALLOWED. For example, video ALLOWED and audio
        // CAN_REQUEST falls to the else branch and sends a request instead. If neither is
        // CAN_REQUEST and neither is ALLOWED, the call logs and throws.
        if(permissions.media.video.permission != DyteMediaPermission.CAN_REQUEST
            && permissions.media.audioPermission != DyteMediaPermission.CAN_REQUEST) {
            if(permissions.media.video.permission == DyteMediaPermission.ALLOWED
                || permissions.media.audioPermission == DyteMediaPermission.ALLOWED) {
                controllerContainer.socketController.sendMessage(OutboundMeetingEventType.START_PRESENTING, null)
            }
            else {
                controllerContainer.loggerController.traceError("DyteWebinar::unauthorized_joinStage")
                throw UnsupportedOperationException("not allowed to join stage")
            }
        }
        else {
            // The request type string sent here is the same value that onRequestedToPresent checks
            // for in the accepted event.
            controllerContainer.socketController.sendMessage(
                OutboundMeetingEventType.REQUEST_TO_JOIN_STAGE,
                JsonPrimitive("REQUEST_TO_PRESENT")
            )
        }

    }

    override suspend fun leaveStage() {
        controllerContainer.socketController.sendMessage(OutboundMeetingEventType.STOP_PRESENTING, null)
    }

    override suspend fun withdrawRequestToJoinStage() {
        controllerContainer.socketController.sendMessage(
            OutboundMeetingEventType.WITHDRAW_REQUEST_TO_JOIN_STAGE,
            null
        )
    }

    /**
     * Only the "REQUEST_TO_PRESENT" type raises the present-request event; any other type,
     * including a missing one, is ignored without notice.
     */
    override fun onRequestedToPresent(requestType: String) {
        if (requestType == "REQUEST_TO_PRESENT")
            controllerContainer.eventController.triggerEvent(DyteEventType.OnWebinarPresentRequest)
    }

    /**
     * Marks the participant as presenting before any server confirmation arrives. It enters the
     * room, then connects media production, and only then sends START_PRESENTING, in that order.
     */
    override suspend fun acceptRequestToPresent() {
        isPresenting = true
        controllerContainer.selfController.onEnteredInRoom()
        controllerContainer.roomNodeController.connectToMediaProduction()
        controllerContainer.socketController.sendMessage(OutboundMeetingEventType.START_PRESENTING, null)
    }

    override suspend fun rejectRequestToPresent() {
        isPresenting = false
        controllerContainer.socketController.sendMessage(OutboundMeetingEventType.STOP_PRESENTING, null)
    }

    override fun onPeerAddedToStage(peerId: String) {
        // Collects every queued entry with this id, removes all of them, and reports only the
        // first one in the accepted event. An id that is not queued changes nothing and raises no
        // event.
        val addedPeer = requestsToPresent.filter { it.id == peerId }

        if (addedPeer.isNotEmpty()) {
            requestsToPresent.removeAll(addedPeer.toSet())
            controllerContainer.eventController.triggerEvent(
                DyteEventType.OnWebinarPresentRequestAccepted(
                    addedPeer.first()
                )
            )
        }
    }

    override fun onPeerRejectedToStage(peerId: String) {
        val removedPeers = requestsToPresent.filter { it.id == peerId }

        if (removedPeers.isNotEmpty()) {
            requestsToPresent.removeAll(removedPeers.toSet())
            // Same removal pattern as onPeerAddedToStage, but it raises the rejected event
            // instead.
            controllerContainer.eventController.triggerEvent(DyteEventType.OnWebinarPresentRequestRejected(removedPeers.first()))
        }
    }

    override fun isPresenting(): Boolean {
        return isPresenting
    }

    override fun onStoppedPresenting() {
        isPresenting = false
        controllerContainer.eventController.triggerEvent(
            DyteEventType.OnWebinarStoppedPresenting
        )
    }

    override fun onStartedPresenting() {
        isPresenting = true
        controllerContainer.eventController.triggerEvent(
            DyteEventType.OnWebinarStartedPresenting
        )
        // produceMedia runs in a coroutine on serialScope, so this handler returns without waiting
        // for media to start.
        serialScope.launch{
            controllerContainer.sfuUtils.produceMedia()
        }
    }

    override fun onRequestToPresentPeerAdded(requestToPresentParticipant: RequestToPresentParticipant) {
        requestsToPresent.add(requestToPresentParticipant)
        controllerContainer.eventController.triggerEvent(
            DyteEventType.OnWebinarPresentRequestAdded(
                requestToPresentParticipant
            )
        )
    }

    override fun onRequestToPresentPeerClosed(requestToPresentParticipant: WebSocketPeerLeftModel) {
        // A peer leaving the meeting drops their pending request, and the host gets a closed event
        // rather than a withdrawn one.
        val addedPeer = requestsToPresent.filter { it.id == requestToPresentParticipant.id }

        if (addedPeer.isNotEmpty()) {
            requestsToPresent.removeAll(addedPeer.toSet())
            controllerContainer.eventController.triggerEvent(
                DyteEventType.OnWebinarPresentRequestClosed(
                    addedPeer.first()
                )
            )
        }
    }

    override fun onRequestToPresentPeerWithdrawn(requestToPresentParticipant: WebSocketWebinarStagePeer) {
        // Matching is done by id alone; the other fields of the withdrawn payload are not used.
        val withdrawnPeer = requestsToPresent.filter { it.id == requestToPresentParticipant.id }

        if (withdrawnPeer.isNotEmpty()) {
            requestsToPresent.removeAll(withdrawnPeer.toSet())
            controllerContainer.eventController.triggerEvent(
                DyteEventType.OnWebinarPresentRequestWithdrawn(
                    withdrawnPeer.first()
                )
            )
        }
    }

    override suspend fun acceptRequest(id: String) {
        // The single canAcceptRequests host permission gates all four accept and reject calls.
        // Without it, each call logs a distinct trace and throws.
        if (!controllerContainer.presetController.permissions.host.canAcceptRequests) {
            controllerContainer.loggerController.traceError("DyteWebinar::unauthorized_acceptRequest")
            throw UnsupportedOperationException("not allowed to accept webinar requests")
        }

        // Accepting takes a JSON array of {"id": ...} objects, here with a single element, the
        // same shape that acceptAllRequest sends.
        val arrayIds = buildJsonArray {
            addJsonObject {
                put("id", JsonPrimitive(id))
            }
        }
        controllerContainer.socketController.sendMessage(
            OutboundMeetingEventType.ACCEPT_PRESENTING_REQUEST,
            arrayIds
        )
    }

    override suspend fun acceptAllRequest() {
        if (!controllerContainer.presetController.permissions.host.canAcceptRequests) {
            controllerContainer.loggerController.traceError("DyteWebinar::unauthorized_acceptAllRequest")
            throw UnsupportedOperationException("not allowed to accept all webinar requests")
        }

        // Built from the local queue at call time; an empty queue sends an empty array. Nothing is
        // removed here; entries leave the queue only when the peer-added-to-stage events arrive.
        val arrayIds = buildJsonArray {
            requestsToPresent.forEach {
                addJsonObject {
                    put("id", JsonPrimitive(it.id))
                }
            }
        }
        controllerContainer.socketController.sendMessage(
            OutboundMeetingEventType.ACCEPT_PRESENTING_REQUEST,
            arrayIds
        )
    }

    override suspend fun rejectRequest(id: String) {
        if (!controllerContainer.presetController.permissions.host.canAcceptRequests) {
            controllerContainer.loggerController.traceError("DyteWebinar::unauthorized_rejectRequest")
            throw UnsupportedOperationException("not allowed to reject webinar requests")
        }

        // Unlike accept, reject takes a single object rather than an array, so rejecting many
        // peers needs one message each.
        val idToReject = buildJsonObject {
            put("id", JsonPrimitive(id))
        }

        controllerContainer.socketController.sendMessage(
            OutboundMeetingEventType.REJECT_PRESENTING_REQUEST,
            idToReject
        )
    }

    override suspend fun rejectAllRequest() {
        if (!controllerContainer.presetController.permissions.host.canAcceptRequests) {
            controllerContainer.loggerController.traceError("DyteWebinar::unauthorized_rejectAllRequest")
            throw UnsupportedOperationException("not allowed to reject all webinar requests")
        }

        // Sends one REJECT_PRESENTING_REQUEST per queued entry, in order; the queue is left intact
        // until rejection events come back.
        for (it in requestsToPresent) {
            controllerContainer.socketController.sendMessage(
                OutboundMeetingEventType.REJECT_PRESENTING_REQUEST,
                buildJsonObject {
                    put("id", JsonPrimitive(it.id))
                }
            )
        }
    }

    override fun handleRoomJoined(roomState: WebSocketJoinRoomModel) {
        // Clears first so the server snapshot fully replaces local state; a null list leaves the
        // queue empty.
        requestsToPresent.clear()
        requestsToPresent.addAll(roomState.requestToJoinPeersList ?: listOf())
    }

    /**
     * Returns the backing mutable list itself, not a copy, so callers see every later change to
     * it.
     */
    override val requestedParticipants: List<RequestToPresentParticipant>
        get() = requestsToPresent
}
