/*
 * Models a remote meeting participant. Setting its audio or video state emits an update event
 * through the participant controller, and its pinned state is read from the controller's pinned
 * participant. The mute-audio, mute-video and kick actions first check the local user's host
 * permissions and return a permission error at once if the check fails. Otherwise they launch the
 * host controller call on serialScope and return null straight away. A null result means only that
 * the request was queued, not that it succeeded.
 */
package io.evbenor.core.participants

import io.evbenor.core.controllers.ParticipantController
import io.evbenor.core.host.HostError
import io.evbenor.core.host.IHostController
import io.evbenor.core.network.info.HostPermissions
import kotlinx.coroutines.launch

class DyteRemoteParticipant(
    id: String,
    userId: String,
    name: String,
    picture: String?,
    isHost: Boolean,
    customParticipantId: String?,
    flags: ParticipantFlags,
    presetName: String,
    selfHostPermissions: HostPermissions,
    participantController: ParticipantController,
    hostController: IHostController
) : DyteMeetingParticipant(
    id,
    userId,
    name,
    picture,
    isHost,
    customParticipantId,
    flags,
    presetName,
    selfHostPermissions,
    participantController,
    hostController
) {
    internal var _audioEnabled: Boolean = false
        set(value) {
            // The field is assigned before the event is emitted, so listeners that read
            // audioEnabled see the new value; an event fires on every assignment, even when the
            // value is unchanged.
            field = value
            participantController.emitEvent { it.onAudioUpdate(this, value) }
        }
    override val audioEnabled: Boolean
        get() = _audioEnabled

    internal var _videoEnabled: Boolean = false
        set(value) {
            field = value
            participantController.emitEvent { it.onVideoUpdate(this, value) }
        }
    override val videoEnabled: Boolean
        get() = _videoEnabled

    /**
     * This is true only when the pinned participant's id equals this id, and false when nobody is
     * pinned.
     */
    override val isPinned: Boolean
        get() = participantController.pinnedParticipant?.id == id

    fun disableAudio(): HostError? {
        if (!this.selfHostPermissions.canMuteAudio) {
            return HostError.MuteAudioPermissionDenied()
        }

        serialScope.launch {
            hostController.muteAudio(this@DyteRemoteParticipant.id)
        }

        return null
    }

    fun disableVideo(): HostError? {
        if (!this.selfHostPermissions.canMuteVideo) {
            return HostError.MuteVideoPermissionDenied()
        }

        serialScope.launch {
            hostController.muteVideo(this@DyteRemoteParticipant.id)
        }

        return null
    }

    fun kick(): HostError? {
        if (!this.selfHostPermissions.canKickParticipant) {
            return HostError.KickPermissionDenied()
        }

        serialScope.launch {
            hostController.kickPeer(this@DyteRemoteParticipant.id)
        }

        return null
    }
}
