/*
 * Models a meeting participant whose identity fields are fixed at construction, while track and
 * audio/video state sit in internal mutable fields that the module sets and callers only read.
 * Every action forwards to a controller from the shared container. Host actions go to the host
 * controller, pin state and video views to the participant controller, and update listeners to the
 * event controller. Results come back unchanged as DyteActionResult values, except for one extra
 * step on waitlist rejection.
 */
package io.evbenor.core.models

import io.evbenor.core.VideoView
import io.evbenor.core.controllers.IControllerContainer
import io.evbenor.core.listeners.DyteParticipantUpdateListener

abstract class DyteMeetingParticipant internal constructor(
        open val id: String,
        open val userId: String,
        open val name: String,
        open val picture: String?,
        open val isHost: Boolean,
        open val clientSpecificId: String?,
        open val flags: ParticipantFlags,
        protected val controllerContainer: IControllerContainer
) {
    /**
     * Each internal underscore field backs a public read-only property, so only code in this
     * module can change track or enabled state.
     */
    internal var _videoTrack: Any? = null
    val videoTrack: Any?
        get() = _videoTrack

    internal var _screenShareTrack: Any? = null
    val screenShareTrack: Any?
        get() = _screenShareTrack

    internal var _audioEnabled: Boolean = false
    val audioEnabled: Boolean
        get() = _audioEnabled

    internal var _videoEnabled: Boolean = false
    val videoEnabled: Boolean
        get() = _videoEnabled

    /**
     * The nested flags become a map of their own, and the audio and video state comes from the
     * backing fields; neither track is included.
     */
    open fun toMap(): Map<String, Any?> {
        val map = HashMap<String, Any?>()
        map["id"] = id
        map["userId"] = userId
        map["name"] = name
        map["picture"] = picture
        map["isHost"] = isHost
        map["clientSpecificId"] = clientSpecificId
        map["flags"] = flags.toMap()
        map["audioEnabled"] = _audioEnabled
        map["videoEnabled"] = _videoEnabled
        return map
    }

    open fun disableAudio(): DyteActionResult {
        return controllerContainer.hostController.muteAudio(this)
    }

    open fun disableVideo(): DyteActionResult {
        return controllerContainer.hostController.muteVideo(this)
    }

    open fun kick(): DyteActionResult {
        // Only the id is passed, unlike the other host actions, which pass the whole participant.
        return controllerContainer.hostController.kick(id)
    }

    open fun acceptWaitListedRequest(): DyteActionResult {
        return controllerContainer.hostController.acceptWaitlistedRequest(this)
    }

    open fun rejectWaitListedRequest(): DyteActionResult {
        // The participant controller is told of the rejection only on Success, so a failed
        // rejection leaves local waitlist handling untouched.
        val result = controllerContainer.hostController.rejectWaitlistedRequest(this)
        if (result == DyteActionResult.Success) {
            controllerContainer.participantController.onWaitlistPeerRejected(this)
        }
        return result
    }

    open fun pin(): DyteActionResult {
        return controllerContainer.hostController.pinParticipant(this)
    }

    open fun unpin(): DyteActionResult {
        // No participant is passed, so this unpins whoever is pinned, not necessarily this
        // participant.
        return controllerContainer.hostController.unpinParticipant()
    }

    fun isPinned(): Boolean {
        // Ids are compared, so with nothing pinned the null result never equals id and this
        // returns false.
        return controllerContainer.participantController.pinnedParticipant?.id == id
    }

    fun addParticipantUpdateListener(participantUpdateListener: DyteParticipantUpdateListener) {
        controllerContainer.eventController.addParticipantUpdateListener(this, participantUpdateListener)
    }

    fun removeParticipantUpdateListener(participantUpdateListener: DyteParticipantUpdateListener) {
        controllerContainer.eventController.removeParticipantUpdateListener(this, participantUpdateListener)
    }

    fun getVideoView(): VideoView {
        return controllerContainer.participantController.getVideoView(this)
    }

    fun getScreenShareVideoView(): VideoView {
        return controllerContainer.participantController.getScreenShareView(this)
    }
}
