/*
 * Local participant model that reads state from the self and preset controllers and forwards
 * media, device and host-control calls to them. Wait-list status and the camera and microphone
 * grants live in internal fields that module code writes and callers read through getter-only
 * properties. Device lists and selections are fetched from the self controller on each call, not
 * cached here.
 */
package io.evbenor.core.models

import io.evbenor.core.controllers.IControllerContainer
import io.evbenor.core.feat.ParticipantFlags
import io.evbenor.core.network.info.SelfPermissions
import kotlinx.coroutines.launch

class DyteSelfParticipant(
    override val id: String,
    override val userId: String,
    override var name: String,
    override val picture: String?,
    customParticipantId: String?,
    override val flags: ParticipantFlags,
    override val presetName: String,
    controllerContainer: IControllerContainer
) : DyteJoinedMeetingParticipant(
    id,
    userId,
    name,
    picture,
    false,
    customParticipantId,
    flags,
    presetName,
    controllerContainer
) {
    /**
     * Read once when the object is built, so it holds the reference the preset controller had at
     * that moment.
     */
    val permissions: SelfPermissions = controllerContainer.presetController.permissions
    /**
     * Starts at NONE until module code updates it; outside callers see it only through
     * waitListStatus.
     */
    internal var _waitListStatus: WaitListStatus = WaitListStatus.NONE
    internal var _cameraPermissionGranted: Boolean = false
    internal var _microphonePermissionGranted: Boolean = false

    val waitListStatus: WaitListStatus
        get() = _waitListStatus

    val isCameraPermissionGranted: Boolean
        get() = _cameraPermissionGranted

    val isMicrophonePermissionGranted: Boolean
        get() = _microphonePermissionGranted

    val roomJoined: Boolean
        get() = controllerContainer.selfController.roomJoined

    /**
     * The media calls return at once; the self controller does the work on serialScope.
     */
    fun enableAudio() {
        serialScope.launch { controllerContainer.selfController.enableAudio() }
    }

    override fun disableAudio() {
        serialScope.launch { controllerContainer.selfController.disableAudio() }
    }

    fun enableVideo() {
        serialScope.launch { controllerContainer.selfController.enableVideo() }
    }

    override fun disableVideo() {
        serialScope.launch { controllerContainer.selfController.disableVideo() }
    }

    fun setDisplayName(name: String) {
        // Changes only the local name field; no controller is told.
        this.name = name
    }

    fun getAudioDevices(): List<DyteAudioDevice> = controllerContainer.selfController.audioDevices

    fun getVideoDevices(): List<DyteVideoDevice> = controllerContainer.selfController.videoDevices

    /**
     * Runs on the caller's thread, unlike the media toggles, and returns the self controller's
     * result.
     */
    fun setAudioDevice(dyteAndroidDevice: DyteAudioDevice) =
        controllerContainer.selfController.setDevice(dyteAndroidDevice)

    fun setVideoDevice(dyteVideoDevice: DyteVideoDevice) =
        controllerContainer.selfController.setDevice(dyteVideoDevice)

    fun getSelectedVideoDevice(): DyteVideoDevice? = controllerContainer.selfController.selectedVideoDevice

    fun getSelectedAudioDevice(): DyteAudioDevice? = controllerContainer.selfController.selectedAudioDevice

    /**
     * The answer comes from the preset controller on each call.
     */
    fun canDoParticipantHostControls(): Boolean {
        return controllerContainer.presetController.canDoParticipantHostControls()
    }
}
