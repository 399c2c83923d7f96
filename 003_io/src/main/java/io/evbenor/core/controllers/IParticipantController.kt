/*
 * Holds the room's participant state: the roster, the pinned participant, the active speaker, grid
 * info and the current page. Inbound socket payload models update this state through the on... and
 * handle... methods, while the view getters hand out VideoViews for each participant.
 */
package io.evbenor.core.controllers

import io.evbenor.core.VideoView
import io.evbenor.core.models.DyteMeetingParticipant
import io.evbenor.core.models.DyteRoomParticipants
import io.evbenor.core.socket.events.payloadmodel.inbound.WebSocketConsumerClosedModel
import io.evbenor.core.socket.events.payloadmodel.inbound.WebSocketConsumerResumedModel
import io.evbenor.core.socket.events.payloadmodel.inbound.WebSocketGetPageModel
import io.evbenor.core.socket.events.payloadmodel.inbound.WebSocketMeetingPeerUser
import io.evbenor.core.socket.events.payloadmodel.inbound.WebSocketPeerLeftModel
import io.evbenor.core.socket.events.payloadmodel.inbound.WebSocketPeerMuteModel
import io.evbenor.core.socket.events.payloadmodel.inbound.WebSocketPeerPinnedModel
import io.evbenor.core.socket.events.payloadmodel.inbound.WebSocketSelectedPeersModel
import io.evbenor.core.socket.events.payloadmodel.inbound.WebSocketWaitlistPeerAccepted
import io.evbenor.core.socket.events.payloadmodel.inbound.WebSocketWaitlistPeerAdded
import io.evbenor.core.socket.events.payloadmodel.inbound.WebSocketWaitlistPeerClosed
import io.evbenor.core.socket.events.payloadmodel.inbound.WebSocketWaitlistPeerRejected
import io.evbenor.core.socket.events.payloadmodel.outbound.WebSocketJoinRoomModel
import io.evbenor.core.socket.events.payloadmodel.outbound.WebSocketRoomStateModel

internal interface IParticipantController {
    val meetingRoomParticipants: DyteRoomParticipants
    /**
     * Nullable because there may be no pinned participant; onPeerPinned and onPeerUnpinned change
     * it.
     */
    val pinnedParticipant: DyteMeetingParticipant?
    val activeSpeaker: DyteMeetingParticipant?
    val gridInfo: GridInfo

    /**
     * Takes the same WebSocketRoomStateModel type as IPluginsController.handleRoomState, so one
     * room-state payload can feed both controllers.
     */
    fun handleRoomState(webSocketRoomStateModel: WebSocketRoomStateModel)
    fun handleRoomJoined(webSocketJoinRoomModel: WebSocketJoinRoomModel)
    fun onPeerJoined(meetingPeerUser: WebSocketMeetingPeerUser)
    fun onPeerLeft(webSocketPeerLeftModel: WebSocketPeerLeftModel)
    /**
     * Video mute and unmute are driven by consumer closed and resumed payloads, while audio uses a
     * peer mute payload.
     */
    fun onParticipantVideoMuted(webSocketConsumerClosedModel: WebSocketConsumerClosedModel)
    fun onParticipantVideoUnmuted(webSocketConsumerClosedModel: WebSocketConsumerResumedModel)
    fun onPeerAudioMuted(webSocketPeerMuteModel: WebSocketPeerMuteModel)
    fun onPeerAudioUnmuted(webSocketPeerMuteModel: WebSocketPeerMuteModel)
    fun onPeerPinned(webSocketPeerPinnedModel: WebSocketPeerPinnedModel)
    fun onPeerUnpinned()
    fun onActiveSpeaker(id: String)
    fun onNoActiveSpeaker()
    /**
     * The track is typed Any, so its media type is left to implementations.
     */
    fun onPeerScreenShareStarted(participant: DyteMeetingParticipant, screenshareTrack: Any)
    fun onPeerScreenSharedEnded(participant: DyteMeetingParticipant)
    fun onParticipantStreamConnected(participant: DyteMeetingParticipant)
    fun onSelectedPeers(webSocketSelectedPeersModel: WebSocketSelectedPeersModel)
    /**
     * The new page number arrives alongside the payload, and currentPageNumber reports the page
     * afterwards.
     */
    fun onPageLoaded(webSocketGetPageModel: WebSocketGetPageModel, newPageNumber: Int)
    fun onWaitlistPeerAdded(webSocketWaitlistPeerAdded: WebSocketWaitlistPeerAdded)
    fun onWaitlistPeerAccepted(webSocketWaitlistPeerAccepted: WebSocketWaitlistPeerAccepted)
    fun onWaitlistPeerRejected(webSocketWaitlistPeerRejected: WebSocketWaitlistPeerRejected)
    fun onWaitlistPeerClosed(webSocketWaitlistPeerClosed: WebSocketWaitlistPeerClosed)
    /**
     * An overload of the socket-payload variant above that rejects by participant object instead
     * of by inbound event.
     */
    fun onWaitlistPeerRejected(dyteMeetingParticipant: DyteMeetingParticipant)
    /**
     * Setting the page here is separate from onPageLoaded, which receives the page data.
     */
    fun setPage(newPageNumber: Int)
    val currentPageNumber: Int

    // callback.
    fun onSelfJoined()

    // View Callbacks
    fun getVideoView(dyteMeetingParticipant: DyteMeetingParticipant): VideoView
    /**
     * Screen share gets its own view, separate from the camera view for the same participant.
     */
    fun getScreenShareView(dyteMeetingParticipant: DyteMeetingParticipant): VideoView
}
