/*
 * Declares how the participant list and grid are kept current. Socket payload models arrive
 * through the handle and on callbacks, such as room state, join, peers leaving, mute, pin, active
 * speaker and selected peers. Other callbacks take participant objects and tracks directly. The
 * results are read through meetingRoomParticipants, pinnedParticipant, activeSpeaker and the grid
 * and page fields. Paging and the grid refresh calls suspend, while the event callbacks do not.
 */
package io.evbenor.core.controllers

import io.evbenor.core.VideoView
import io.evbenor.core.feat.DyteMeetingParticipant
import io.evbenor.core.models.DyteJoinedMeetingParticipant
import io.evbenor.core.models.DyteRoomParticipants
import io.evbenor.core.models.PeerPriorityObject
import io.evbenor.core.models.DyteScreenShareMeetingParticipant
import io.evbenor.core.socket.events.payloadmodel.inbound.WebSocketConsumerClosedModel
import io.evbenor.core.socket.events.payloadmodel.inbound.WebSocketConsumerResumedModel
import io.evbenor.core.socket.events.payloadmodel.inbound.WebSocketMeetingPeerUser
import io.evbenor.core.socket.events.payloadmodel.inbound.WebSocketPeerLeftModel
import io.evbenor.core.socket.events.payloadmodel.inbound.WebSocketPeerMuteModel
import io.evbenor.core.socket.events.payloadmodel.inbound.WebSocketPeerPinnedModel
import io.evbenor.core.socket.events.payloadmodel.inbound.WebSocketSelectedPeersModel
import io.evbenor.core.socket.events.payloadmodel.outbound.WebSocketJoinRoomModel
import io.evbenor.core.socket.events.payloadmodel.outbound.WebSocketRoomStateModel
import io.evbenor.webrtc.VideoStreamTrack
import kotlinx.serialization.json.JsonObject

interface IParticipantController {

    val meetingRoomParticipants: DyteRoomParticipants


    val pinnedParticipant: DyteJoinedMeetingParticipant?

    val activeSpeaker: DyteJoinedMeetingParticipant?


    val gridInfo : GridInfo

    /**
     * Declared var, so any holder can replace the whole set of ids, unlike the read-only grid and
     * page fields around it.
     */
    var currentActiveGridParticipantsHive: Set<String>
    val currentPageNumber : Int

    fun handleRoomState(webSocketRoomStateModel: WebSocketRoomStateModel)

    fun handleRoomJoined(webSocketJoinRoomModel: WebSocketJoinRoomModel)

    fun onPeerJoined(meetingPeerUser: WebSocketMeetingPeerUser)

    fun onPeerLeft(webSocketPeerLeftModel: WebSocketPeerLeftModel)

    fun onPeerVideoMuted(webSocketConsumerClosedModel: WebSocketConsumerClosedModel)

    /**
     * The parameter is named webSocketConsumerClosedModel but is typed
     * WebSocketConsumerResumedModel; callers must go by the type.
     */
    fun onPeerVideoUnmuted(webSocketConsumerClosedModel: WebSocketConsumerResumedModel)

    fun onParticipantVideoMuted(participant: DyteMeetingParticipant)

    /**
     * Takes the new video track alongside the participant, whereas onParticipantVideoMuted needs
     * only the participant.
     */
    fun onParticipantVideoUnmuted(participant: DyteMeetingParticipant, videoTrack: VideoStreamTrack)

    fun onPeerAudioMuted(webSocketPeerMuteModel: WebSocketPeerMuteModel)

    fun onPeerAudioUnmuted(webSocketPeerMuteModel: WebSocketPeerMuteModel)


    fun onPeerPinned(webSocketPeerPinnedModel : WebSocketPeerPinnedModel)

    fun onPeerUnpinned()

    fun onActiveSpeaker(id: String)

    fun onNoActiveSpeaker()

    fun onPeerScreenShareStarted(participant: DyteScreenShareMeetingParticipant, screenshareTrack: VideoStreamTrack)

    fun onPeerScreenSharedEnded(participant: DyteScreenShareMeetingParticipant)

    /**
     * Receives the full selected-peers payload, while onSelectedPeersDiff below receives only a
     * list of PeerPriorityObject entries.
     */
    fun onSelectedPeers(webSocketSelectedPeersModel: WebSocketSelectedPeersModel)

    fun onSelectedPeersDiff(entries: List<PeerPriorityObject>)

    /**
     * Takes a page number as an Int and suspends; the valid range of values is not expressed in
     * the signature.
     */
    suspend fun setPage(newPageNumber: Int)

    fun onSelfJoined()

    /**
     * Returns a nullable VideoView, while getScreenShareView returns a non-null one, so only this
     * call needs a null check.
     */
    fun getVideoView(dyteMeetingParticipant: DyteJoinedMeetingParticipant): VideoView?


    fun getScreenShareView(dyteMeetingParticipant: DyteScreenShareMeetingParticipant): VideoView



    /**
     * Returns the same GridInfo type as the gridInfo property, but as a call rather than a read.
     */
    fun getGridPagesInfo(): GridInfo

    /**
     * refresh defaults to false, so callers that omit it get the non-refresh behaviour.
     */
    fun updateActiveParticipantsWithPriorities(peersWithPriority: List<PeerPriorityObject>, refresh: Boolean = false)

    /**
     * force defaults to false and the call suspends, so it must run inside a coroutine.
     */
    suspend fun refreshGridParticipantsHive(force: Boolean = false)

    /**
     * Takes peer ids as plain strings rather than priority objects; force defaults to false, as in
     * refreshGridParticipantsHive.
     */
    suspend fun updateActiveParticipantsHiveNode(peerIds: List<String>, force: Boolean = false)

    suspend fun broadcastMessage(payload : JsonObject)


    /** The peer whose stage status a stage update changed. */
    data class UpdatePeerStageStatusResult(val updatedPeer: DyteJoinedMeetingParticipant)
}
