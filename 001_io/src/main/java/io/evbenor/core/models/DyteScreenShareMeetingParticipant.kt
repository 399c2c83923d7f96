/*
 * Extends a joined participant with a screen-share video track and a way to get the view that
 * shows it. A new instance is built from any participant by copying its identity fields and
 * reusing its controller container, so both objects talk to the same controllers. The track sits
 * in an internal mutable slot that starts null, can be set only from within the same module, and
 * is read through screenShareTrack.
 */
package io.evbenor.core.models

import io.evbenor.core.VideoView
import io.evbenor.core.controllers.IControllerContainer
import io.evbenor.core.feat.DyteMeetingParticipant
import io.evbenor.core.feat.ParticipantFlags
import io.evbenor.webrtc.VideoStreamTrack

class DyteScreenShareMeetingParticipant(
    override val id: String,
    override val userId: String,
    override var name: String,
    override val picture: String?,
    override val isHost: Boolean,
    override val clientSpecificId: String?,
    override val flags: ParticipantFlags,
    override val presetName: String,
    controllerContainer: IControllerContainer
) : DyteJoinedMeetingParticipant(
    id,
    userId,
    name,
    picture,
    isHost,
    clientSpecificId,
    flags,
    presetName,
    controllerContainer
) {

    // The internal variable for the track
    internal var _screenShareTrack: VideoStreamTrack? = null

    /**
     * Get the screen share track of the participant
     */
    val screenShareTrack: VideoStreamTrack?
        get() = _screenShareTrack

    /**
     * Get the screen share view corresponding to the participant
     */
    fun getScreenShareVideoView(): VideoView {
        // The view is produced by the participant controller for this object each time and is not
        // stored in this class.
        return controllerContainer.participantController.getScreenShareView(this)
    }

    companion object {

        /**
         * Creates a [DyteScreenShareMeetingParticipant] from [DyteMeetingParticipant]
         */
        fun get(participant: DyteMeetingParticipant): DyteScreenShareMeetingParticipant {
            // The copy starts with a null track, and name is read once here, so later renames on
            // the source participant do not show up in the copy.
            return DyteScreenShareMeetingParticipant(
                participant.id,
                participant.userId,
                participant.name,
                participant.picture,
                participant.isHost,
                participant.clientSpecificId,
                participant.flags,
                participant.presetName,
                participant.controllerContainer
            )
        }
    }

}
