package io.evbenor.core.listeners

import io.evbenor.core.feat.DyteMeetingParticipant

/**
 * Callbacks for changes to one participant, each passing that participant first. All are optional
 * because each has an empty default body.
 */
interface DyteParticipantUpdateListener {
    /** Callback for when audio is toggled for the participant.*/
    fun onAudioUpdate(participant: DyteMeetingParticipant, isEnabled: Boolean) {}

    /** Callback for when video is toggled for the participant.*/
    fun onVideoUpdate(participant: DyteMeetingParticipant, isEnabled: Boolean) {}

    /** Callback for when the participant is pinned or spotlighted.*/
    fun onPinned(participant: DyteMeetingParticipant) {}

    /** Callback for when the participant is unpinned or not spotlighted.*/
    fun onUnpinned(participant: DyteMeetingParticipant) {}

    /** Callback for when the participant starts screen share.*/
    fun onScreenShareStarted(participant: DyteMeetingParticipant) {}

    /** Callback for when the participant stops screen share.*/
    fun onScreenShareEnded(participant: DyteMeetingParticipant) {}

    /** Callback for when there is an update for the participant.*/
    fun onUpdate(participant: DyteMeetingParticipant) {}
}
