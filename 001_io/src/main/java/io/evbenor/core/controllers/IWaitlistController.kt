/*
 * Declares waitlist handling. handleRoomJoined and onPeerJoined take socket models, and suspend
 * calls accept all waiting requests or accept or reject one DyteWaitlistedParticipant. One
 * callback per waitlist socket event reports peers being added, accepted, rejected or closed, and
 * waitlistedParticipants exposes the current list.
 */
package io.evbenor.core.controllers

import io.evbenor.core.feat.DyteWaitlistedParticipant
import io.evbenor.core.socket.events.payloadmodel.inbound.WebSocketMeetingPeerUser
import io.evbenor.core.socket.events.payloadmodel.inbound.WebSocketWaitlistPeerAccepted
import io.evbenor.core.socket.events.payloadmodel.inbound.WebSocketWaitlistPeerAdded
import io.evbenor.core.socket.events.payloadmodel.inbound.WebSocketWaitlistPeerClosed
import io.evbenor.core.socket.events.payloadmodel.inbound.WebSocketWaitlistPeerRejected
import io.evbenor.core.socket.events.payloadmodel.outbound.WebSocketJoinRoomModel

interface IWaitlistController {
    fun handleRoomJoined(webSocketJoinRoomModel: WebSocketJoinRoomModel)

    fun onPeerJoined(meetingPeerUser: WebSocketMeetingPeerUser)

    suspend fun acceptAllWaitingRequests()

    /**
     * The accept and reject calls both take a DyteWaitlistedParticipant, although the parameter is
     * named dyteMeetingParticipant.
     */
    suspend fun acceptWaitlistedRequest(dyteMeetingParticipant: DyteWaitlistedParticipant)

    suspend fun rejectWaitlistedRequest(dyteMeetingParticipant: DyteWaitlistedParticipant)

    /**
     * Each callback takes its own payload class, so a new waitlist event needs a new method and
     * model type.
     */
    fun onWaitlistPeerAdded(webSocketWaitlistPeerAdded: WebSocketWaitlistPeerAdded)

    fun onWaitlistPeerAccepted(webSocketWaitlistPeerAccepted: WebSocketWaitlistPeerAccepted)

    fun onWaitlistPeerRejected(webSocketWaitlistPeerRejected: WebSocketWaitlistPeerRejected)

    fun onWaitlistPeerClosed(webSocketWaitlistPeerClosed: WebSocketWaitlistPeerClosed)

    val waitlistedParticipants: List<DyteWaitlistedParticipant>
}
