/*
 * Holds the local participant's state and turns audio and video toggles into SFU calls, socket
 * messages and self-update events. init must run first to build self, which every other method
 * reads. Until onEnteredInRoom sets the joined flag, audio toggles only flip the local flag and
 * fire the event. After joining, they go to the SFU and, when not on Hive, to the socket. Platform
 * callbacks such as onAudioEnabled then set the flag.
 */
package io.evbenor.core.controllers

import io.evbenor.core.feat.ParticipantFlags
import io.evbenor.core.media.IDyteHive
import io.evbenor.core.models.DyteAudioDevice
import io.evbenor.core.models.DyteSelfParticipant
import io.evbenor.core.models.DyteVideoDevice
import io.evbenor.core.network.info.ParticipantInfo
import io.evbenor.core.socket.events.OutboundMeetingEventType
import kotlinx.coroutines.launch

class SelfController(
    private val participantInfo: ParticipantInfo,
    controllerContainer: IControllerContainer
) : BaseController(controllerContainer), ISelfController {
    /**
     * Starts false and is set only by onEnteredInRoom. Nothing here resets it, so it stays true
     * after a removal.
     */
    private var _roomJoined: Boolean = false

    override val roomJoined: Boolean
        get() = _roomJoined

    /**
     * Assigned only in init, so reading it earlier throws UninitializedPropertyAccessException.
     */
    override lateinit var self: DyteSelfParticipant
        private set

    /** The SFU's screen sharing; null unless the meeting runs on Hive, the one SFU that shares screens. */
    internal val sfuUtils: IDyteHive?
        get() = controllerContainer.sfuUtils as? IDyteHive

    /**
     * requireNotNull throws IllegalArgumentException if the participant has no id. The record flag
     * comes from the preset, and the other two flags start false.
     */
    override fun init() {
        self = DyteSelfParticipant(
            controllerContainer.metaController.peerId,
            requireNotNull(participantInfo.id),
            controllerContainer.metaController.displayName,
            picture = participantInfo.picture,
            customParticipantId = participantInfo.clientSpecificId,
            flags = ParticipantFlags(controllerContainer.presetController.canRecord(), false, false),
            presetName = participantInfo.presetInfo.name,
            controllerContainer = controllerContainer
        )
    }

    override suspend fun disableAudio() {
        controllerContainer.loggerController.traceLog("DyteSelf.disableAudio")

        if (!self.audioEnabled) return

        // The SFU mute runs before the joined check, so the track is muted even before entering
        // the room.
        controllerContainer.sfuUtils.muteSelfAudio()

        // Self Audio updates
        if (!_roomJoined) {
            // Before joining nothing will confirm the change, so the flag is set locally and the
            // event fired here.
            self._audioEnabled = false
            controllerContainer.eventController.triggerEvent(DyteEventType.OnSelfAudioUpdate)
            return
        }

        // After joining the flag is not changed here; onAudioDisabled sets it and fires the event.
        if (controllerContainer.metaController.isHive) return

        controllerContainer.socketController.sendMessage(OutboundMeetingEventType.MUTE_SELF_AUDIO, null)
    }

    override fun onAudioDisabled() {
        self._audioEnabled = false
        controllerContainer.eventController.triggerEvent(DyteEventType.OnSelfAudioUpdate)
    }

    /**
     * The guards run in order: already enabled, preset allows publishing audio, then an audio-only
     * permission request. Any failure returns silently.
     */
    override suspend fun enableAudio() {
        controllerContainer.loggerController.traceLog("DyteSelf.enableAudio")

        if (self.audioEnabled) return
        if (!controllerContainer.presetController.canPublishAudio()) return
        if (!controllerContainer.permissionController.askPermissions(true, false)) return

        controllerContainer.metaController.meetingConfig.setInvalidateDefautlAudioSetting(true)

        if (!_roomJoined) {
            self._audioEnabled = true
            controllerContainer.eventController.triggerEvent(DyteEventType.OnSelfAudioUpdate)
            return
        }

        // Unlike disableAudio, the SFU is touched only after joining, so before joining only the
        // flag changes.
        controllerContainer.sfuUtils.unmuteSelfAudio()

        if (controllerContainer.metaController.isHive) return

        controllerContainer.socketController.sendMessage(OutboundMeetingEventType.UN_MUTE_SELF_AUDIO, null)
    }

    override fun onAudioEnabled() {
        self._audioEnabled = true
        controllerContainer.eventController.triggerEvent(DyteEventType.OnSelfAudioUpdate)
    }

    /**
     * Unlike audio, this clears the flag and the track right away, whether or not the room is
     * joined. It sends no socket message.
     */
    override suspend fun disableVideo() {
        controllerContainer.loggerController.traceLog("DyteSelf.disableVideo")

        if (!self.videoEnabled) return

        controllerContainer.sfuUtils.muteSelfVideo()

        self._videoEnabled = false
        self._videoTrack = null
        controllerContainer.eventController.triggerEvent(DyteEventType.OnSelfVideoUpdate)

    }

    override fun onVideoDisabled() {
        // The current video is torn down through the mediasoup controller before the flag is
        // cleared.
        controllerContainer.mediaSoupController.destroyCurrentVideo()
        self._videoEnabled = false
        controllerContainer.eventController.triggerEvent(DyteEventType.OnSelfVideoUpdate)
    }

    override fun onVideoEnabled(videoProducerId: String) {
        self._videoEnabled = true

        controllerContainer.eventController.triggerEvent(DyteEventType.OnSelfVideoUpdate)
    }

    /**
     * The flag is set before the SFU unmute and resumeVideo, so it already reads true while they
     * run. The update event fires last.
     */
    override suspend fun enableVideo() {
        controllerContainer.loggerController.traceLog("DyteSelf.enableVideo")

        if (self.videoEnabled) return
        if (!controllerContainer.presetController.canPublishVideo()) return
        if (!controllerContainer.permissionController.askPermissions(false, true)) return

        self._videoEnabled = true

        controllerContainer.metaController.meetingConfig.setInvalidateDefaultVideoSetting(true)

        controllerContainer.sfuUtils.unmuteSelfVideo()

        controllerContainer.platformUtilsProvider.mediaUtils.resumeVideo()

        controllerContainer.eventController.triggerEvent(DyteEventType.OnSelfVideoUpdate)

    }

    /**
     * Logs the device type's display name, then hands the device to the platform media utilities.
     */
    override fun setDevice(dyteAudioDevice: DyteAudioDevice) {
        controllerContainer.loggerController.traceLog("DyteSelf.setDevice.audio.${dyteAudioDevice.type.displayName}")

        controllerContainer.platformUtilsProvider.mediaUtils.setAudioDevice(dyteAudioDevice)
    }

    /**
     * Read from the platform on each access, not cached.
     */
    override val audioDevices: List<DyteAudioDevice>
        get() = controllerContainer.platformUtilsProvider.mediaUtils.getAudioDevices()

    override val selectedAudioDevice: DyteAudioDevice?
        get() = controllerContainer.platformUtilsProvider.mediaUtils.getSelectedAudioDevice()

    override fun onAudioDevicesChanged() {
        controllerContainer.eventController.triggerEvent(DyteEventType.OnAudioDevicesChanged)
    }

    override val videoDevices: List<DyteVideoDevice>
        get() = controllerContainer.platformUtilsProvider.mediaUtils.getVideoDevices()

    override fun setDevice(dyteVideoDevice: DyteVideoDevice) {
        controllerContainer.loggerController.traceLog("DyteSelf.setDevice.video.${dyteVideoDevice.type.displayName}")

        return controllerContainer.platformUtilsProvider.mediaUtils.setVideoDevice(dyteVideoDevice)
    }

    override val selectedVideoDevice: DyteVideoDevice?
        get() = controllerContainer.platformUtilsProvider.mediaUtils.getSelectedVideoDevice()

    override fun onVideoDevicesChanged() {
        TODO("Not yet implemented")
    }

    /**
     * This is the only place the joined flag is set; it switches audio toggles from local-only to
     * SFU and socket.
     */
    override fun onEnteredInRoom() {
        this._roomJoined = true
    }

    override fun onUpdate() {
        controllerContainer.eventController.triggerEvent(DyteEventType.OnSelfUpdate)
    }

    override fun onRemovedFromMeeting() {
        // The steps run on serialScope in order: destroy video, leave the SFU call, then close
        // both socket connections. OnHostKicked fires only after all of this teardown.
        serialScope.launch {
            controllerContainer.platformUtilsProvider.videoUtils.destroyAll()
            controllerContainer.sfuUtils.leaveCall()

            controllerContainer.socketController.disconnect()
            controllerContainer.socketService.disconnect()

            controllerContainer.eventController.triggerEvent(DyteEventType.OnHostKicked)
        }
    }

}
