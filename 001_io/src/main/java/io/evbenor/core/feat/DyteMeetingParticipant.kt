package io.evbenor.core.feat

import io.evbenor.core.controllers.IControllerContainer
import io.evbenor.core.controllers.StageStatus
import io.evbenor.core.listeners.DyteParticipantUpdateListener
import io.evbenor.webrtc.VideoStreamTrack
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.newSingleThreadContext

/**
 * Base class for participants of a meeting*/

abstract class DyteMeetingParticipant(
    open val id: String,
    open val userId: String,
    open val name: String,
    open val picture: String?,
    open val isHost: Boolean,
    open val clientSpecificId: String?,
    open val flags: ParticipantFlags,
    open val presetName: String,
    internal val controllerContainer: IControllerContainer
) {

    internal var _videoTrack: VideoStreamTrack? = null
    val videoTrack: VideoStreamTrack?
        get() = _videoTrack

    // Note: use [audioEnabled] getter to fetch the latest audio status
    internal var _audioEnabled = false

    // Note: use [videoEnabled] getter to fetch the latest video status
    internal var _videoEnabled = false

    internal var _stageStatus: StageStatus = StageStatus.OFF_STAGE
    val stageStatus: StageStatus
        get() = _stageStatus

    /**
     * All participants share one single-threaded dispatcher, so listener add and remove calls from
     * this instance run one at a time, in the order they were issued.
     */
    protected val serialScope = CoroutineScope(serialContext)

    private companion object {
        private val serialContext = newSingleThreadContext("DyteMeetingParticipant")
    }

    // Subclasses may override to supply the current video status
    protected open fun fetchVideoEnabled(): Boolean {
        return _videoEnabled
    }

    protected open fun fetchAudioEnabled(): Boolean {
        return _audioEnabled
    }

    /**
     * Goes through the overridable fetch so subclasses can report a live status instead of the
     * cached _videoEnabled flag.
     */
    val videoEnabled: Boolean
        get() = fetchVideoEnabled()

    val audioEnabled: Boolean
        get() = fetchAudioEnabled()

    /**
     * Audio and video entries are read through the getters at call time, so the map reflects any
     * subclass override, not just the cached fields.
     */
    open fun toMap(): Map<String, @JvmSuppressWildcards Any?> {
        return hashMapOf(
            "id" to id,
            "userId" to userId,
            "name" to name,
            "picture" to picture,
            "isHost" to isHost,
            "clientSpecificId" to clientSpecificId,
            "flags" to flags.toMap(),
            "audioEnabled" to audioEnabled,
            "videoEnabled" to videoEnabled
        )
    }

    fun addParticipantUpdateListener(participantUpdateListener: DyteParticipantUpdateListener) {
        // Returns at once; registration happens later on serialScope, so an update fired right
        // after this call may not reach the listener.
        serialScope.launch {
            controllerContainer.eventController.addParticipantUpdateListener(
                this@DyteMeetingParticipant,
                participantUpdateListener
            )
        }
    }

    fun removeParticipantUpdateListener(participantUpdateListener: DyteParticipantUpdateListener) {
        serialScope.launch {
            controllerContainer.eventController.removeParticipantUpdateListener(
                this@DyteMeetingParticipant,
                participantUpdateListener
            )
        }
    }

    /**
     * Runs on the caller's thread rather than serialScope, so it is not ordered against pending
     * add or remove calls still queued there.
     */
    fun removeParticipantUpdateListeners() {
        controllerContainer.eventController.removeParticipantUpdateListeners(this)
    }
}
