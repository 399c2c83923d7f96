/*
 * Base class for a meeting participant: holds identity, media and stage fields, and hands
 * listener, video-view and pin work to the injected controllers. Views come from
 * participantController only while the matching enabled flag is true. Pin and unpin check the
 * caller's permissions at once, then queue the host call on a shared single-thread scope. toMap
 * flattens the current state into a plain map.
 */
package io.evbenor.core.participants

import io.evbenor.core.VideoView
import io.evbenor.core.controllers.ParticipantController
import io.evbenor.core.controllers.StageStatus
import io.evbenor.core.host.HostError
import io.evbenor.core.host.IHostController
import io.evbenor.core.listeners.DyteParticipantUpdateListener
import io.evbenor.core.network.info.HostPermissions
import io.evbenor.webrtc.AudioStreamTrack
import io.evbenor.webrtc.VideoStreamTrack
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.newSingleThreadContext

abstract class DyteMeetingParticipant(
    open val id: String,
    open val userId: String,
    open val name: String,
    open val picture: String?,
    open val isHost: Boolean,
    open val customParticipantId: String?,
    open val flags: ParticipantFlags,
    open val presetName: String,
    protected val selfHostPermissions: HostPermissions,
    internal val participantController: ParticipantController,
    internal val hostController: IHostController
) {
    /**
     * Writable only within the module; callers read it through stageStatus. Every participant
     * starts off stage.
     */
    internal var _stageStatus: StageStatus = StageStatus.OFF_STAGE
    val stageStatus: StageStatus
        get() = _stageStatus

    internal var _audioTrack: AudioStreamTrack? = null
    /**
     * Fixed false here; subclasses override audioEnabled and videoEnabled, and videoView reads the
     * overridden value.
     */
    open val audioEnabled: Boolean = false

    internal var _videoTrack: VideoStreamTrack? = null
    open val videoEnabled: Boolean = false

    internal var _screenShareTrack: VideoStreamTrack? = null

    internal var _screenShareEnabled = false
    val screenShareEnabled: Boolean
        get() = _screenShareEnabled

    open val isPinned = false

    /**
     * While videoEnabled is false this returns null without asking the controller; otherwise the
     * view is looked up on every read.
     */
    val videoView: VideoView?
        get() {
            return if (videoEnabled) participantController.getVideoView(this) else null
        }

    val screenShareVideoView: VideoView?
        get() {
            return if (screenShareEnabled) participantController.getScreenShareView(this) else null
        }

    /**
     * All participants share one single-threaded dispatcher, so pin and unpin requests run one at
     * a time, in the order they were made.
     */
    protected val serialScope =
        CoroutineScope(serialContext)

    private companion object {
        // Lives in the private companion, so one dispatcher thread serves every participant
        // instance.
        private val serialContext = newSingleThreadContext("DyteMeetingParticipant")
    }

    fun addParticipantUpdateListener(participantUpdateListener: DyteParticipantUpdateListener) {
        participantController.addParticipantUpdateListener(this, participantUpdateListener)
    }

    fun removeParticipantUpdateListener(participantUpdateListener: DyteParticipantUpdateListener) {
        participantController.removeParticipantUpdateListener(this, participantUpdateListener)
    }

    fun removeParticipantUpdateListeners() {
        participantController.removeParticipantUpdateListeners(this)
    }

    /**
     * A null result only means the permission check passed and the request was queued; pinPeer
     * runs later, and its outcome is not returned here.
     */
    open fun pin(): HostError? {
        if (!selfHostPermissions.canPinParticipant) return HostError.PinPermissionDenied()

        serialScope.launch {
            hostController.pinPeer(id)
        }
        return null
    }

    /**
     * Same flow as pin, but the return type is narrowed to the one error it can produce.
     */
    open fun unpin(): HostError.PinPermissionDenied? {
        if (!selfHostPermissions.canPinParticipant) return HostError.PinPermissionDenied()

        serialScope.launch {
            hostController.unpinPeer()
        }
        return null
    }

    /**
     * Reads the open properties, so subclass overrides appear in the map; flags is nested as its
     * own map and stageStatus is stored as a string.
     */
    open fun toMap(): Map<String, Any?> {
        return hashMapOf<String, Any?>().apply {
            put("id", id)
            put("userId", userId)
            put("name", name)
            put("picture", picture)
            put("isHost", isHost)
            put("customParticipantId", customParticipantId)
            put("flags", flags.toMap())
            put("audioEnabled", audioEnabled)
            put("videoEnabled", videoEnabled)
            put("screenShareEnabled", screenShareEnabled)
            put("isPinned", isPinned)
            put("stageStatus", stageStatus.toString())
        }
    }
}
