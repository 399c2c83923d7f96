/*
 * Declares stage control: suspend commands to join, leave, withdraw, or answer present requests,
 * and non-suspending on-callbacks that take socket payload models. A host-side group accepts or
 * rejects requests by id or all at once, and requestedParticipants lists them.
 */
package io.evbenor.core.controllers

import io.evbenor.core.socket.events.payloadmodel.inbound.WebSocketPeerLeftModel
import io.evbenor.core.socket.events.payloadmodel.inbound.WebSocketWebinarStagePeer
import io.evbenor.core.socket.events.payloadmodel.outbound.WebSocketJoinRoomModel

interface IStageController {
    suspend fun joinStage()

    suspend fun leaveStage()

    suspend fun withdrawRequestToJoinStage()

    fun onRequestedToPresent(requestType: String)

    suspend fun acceptRequestToPresent()

    suspend fun rejectRequestToPresent()

    /**
     * Each of these three callbacks takes a different payload type: a RequestToPresentParticipant
     * when a request is added, a peer-left model when it closes, and a stage-peer model when it is
     * withdrawn.
     */
    fun onRequestToPresentPeerAdded(requestToPresentParticipant: RequestToPresentParticipant)

    fun onRequestToPresentPeerClosed(requestToPresentParticipant: WebSocketPeerLeftModel)

    fun onRequestToPresentPeerWithdrawn(requestToPresentParticipant: WebSocketWebinarStagePeer)

    suspend fun acceptRequest(id: String)

    suspend fun acceptAllRequest()

    suspend fun rejectRequest(id: String)

    suspend fun rejectAllRequest()

    fun isPresenting(): Boolean

    fun onPeerAddedToStage(peerId: String)

    fun onPeerRejectedToStage(peerId: String)

    fun onStoppedPresenting()

    fun onStartedPresenting()

    val requestedParticipants: List<RequestToPresentParticipant>

    /**
     * Seeds state from the join-room model, the same type IWaitlistController.handleRoomJoined
     * receives.
     */
    fun handleRoomJoined(roomState: WebSocketJoinRoomModel)
}
