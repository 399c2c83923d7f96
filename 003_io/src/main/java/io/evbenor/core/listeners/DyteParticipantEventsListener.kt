package io.evbenor.core.listeners

import io.evbenor.core.controllers.GridInfo
import io.evbenor.core.feat.DyteMeetingParticipant
import io.evbenor.core.models.DyteRoomParticipants

/**
 * Events about the other people in the meeting. All have empty defaults, so implementers override
 * only what they need. Unlike DyteParticipantUpdateListener, the audio and video callbacks take
 * the flag before the participant. The unpin callback carries no participant. onUpdate delivers
 * the combined active and waiting set, while onActiveParticipantsChanged delivers only the active
 * list.
 */
interface DyteParticipantEventsListener {
    /** Callback for when a participant has joined the call. */
    fun onParticipantJoin(participant: DyteMeetingParticipant) {}

    /** Callback for when a participant has left the call. */
    fun onParticipantLeave(participant: DyteMeetingParticipant) {}

    /** Callback for when there is any update in screenShare. */
    fun onScreenSharesUpdated() {}

    /** Callback for when there is an audio update for a participant. */
    fun onAudioUpdate(audioEnabled: Boolean, participant: DyteMeetingParticipant) {}

    /** Callback for when there is a video update for a participant. */
    fun onVideoUpdate(videoEnabled: Boolean, participant: DyteMeetingParticipant) {}

    /** Callback for when the videos are reordered in the grid. */
    fun onGridUpdated(gridInfo: GridInfo) {}

    /** Callback for when the active speaker is changed. */
    fun onActiveSpeakerChanged(participant: DyteMeetingParticipant) {}

    /** Callback indicating that there is no one in the active speaker. */
    fun onNoActiveSpeaker() {}

    /** Callback for when a participant is pinned. */
    fun onParticipantPinned(participant: DyteMeetingParticipant) {}

    /** Callback for when the pinned participant is unpinned. */
    fun onParticipantUnpinned() {}

    /** Callback for when someone enters the waiting room.*/
    fun onWaitListParticipantJoined(participant: DyteMeetingParticipant) {}

    /** Callback for when someone is approved to enter the waiting room.*/
    fun onWaitListParticipantAccepted(participant: DyteMeetingParticipant) {}

    /** Callback for when someone is denied from entering the waiting room.*/
    fun onWaitListParticipantRejected(participant: DyteMeetingParticipant) {}

    /** Callback for when someone leaves the waiting room.*/
    fun onWaitListParticipantClosed(participant: DyteMeetingParticipant) {}

    /**
     * Callback for when there are any changes in active and waiting participants.
     * [DyteRoomParticipants]
     */
    fun onUpdate(participants: DyteRoomParticipants) {}

    /**
     * Callback for when the active participants change.
     * <List<[DyteMeetingParticipant]> - List containing active participants.
     */
    fun onActiveParticipantsChanged(active: List<DyteMeetingParticipant>) {}
}
