/*
 * Adds host actions and pin queries to a meeting participant. get copies every constructor field
 * from an existing participant and shares its controller container. Each action method launches a
 * coroutine on serialScope that calls the host controller with this participant or its id, so it
 * returns before the action finishes. isPinned and getVideoView instead read the participant
 * controller directly.
 */
package io.evbenor.core.models

import io.evbenor.core.VideoView
import io.evbenor.core.controllers.IControllerContainer
import io.evbenor.core.feat.DyteMeetingParticipant
import io.evbenor.core.feat.ParticipantFlags
import kotlinx.coroutines.launch

open class DyteJoinedMeetingParticipant(
    override val id: String,
    override val userId: String,
    override var name: String,
    override val picture: String?,
    override val isHost: Boolean,
    override val clientSpecificId: String?,
    override val flags: ParticipantFlags,
    override val presetName: String,
    controllerContainer: IControllerContainer
) : DyteMeetingParticipant(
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

    companion object {
        /**
         * Builds a new instance instead of casting, so it accepts any DyteMeetingParticipant.
         */
        fun get(participant: DyteMeetingParticipant): DyteJoinedMeetingParticipant {
            return DyteJoinedMeetingParticipant(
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

    open fun disableAudio() {
        serialScope.launch {
            controllerContainer.hostController.muteAudio(this@DyteJoinedMeetingParticipant)
        }
    }

    open fun disableVideo() {
        serialScope.launch {
            controllerContainer.hostController.muteVideo(this@DyteJoinedMeetingParticipant)
        }
    }

    open fun pin() {
        serialScope.launch {
            controllerContainer.hostController.pinParticipant(this@DyteJoinedMeetingParticipant)
        }
    }

    open fun unpin() {
        serialScope.launch {
            // The call passes no participant, so it does not single out this instance.
            controllerContainer.hostController.unpinParticipant()
        }
    }

    fun isPinned(): Boolean {
        // False when nobody is pinned, since a null id never equals this id.
        return controllerContainer.participantController.pinnedParticipant?.id == id
    }

    open fun kick() {
        serialScope.launch {
            controllerContainer.hostController.kick(id)
        }
    }

    open fun getVideoView(): VideoView? {
        return controllerContainer.participantController.getVideoView(this)
    }
}
