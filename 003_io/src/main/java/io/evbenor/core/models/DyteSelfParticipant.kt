package io.evbenor.core.models

import io.evbenor.core.controllers.IControllerContainer
import io.evbenor.core.network.info.ParticipantPermissions

class DyteSelfParticipant(
    override val id: String,
    override val userId: String,
    override var name: String,
    override val picture: String?,
    override val isHost: Boolean,
    override val clientSpecificId: String?,
    override val flags: ParticipantFlags,
    controllerContainer: IControllerContainer
) : DyteMeetingParticipant(
    id,
    userId,
    name,
    picture,
    isHost,
    clientSpecificId,
    flags,
    controllerContainer
) {
    /**
     * Permissions are read once from the preset controller when this object is built, so later
     * preset changes are not reflected here.
     */
    private val _permissions: ParticipantPermissions = controllerContainer.presetController.permissions
    /**
     * Internal setters let the SDK update wait-list state, while callers see it only through the
     * read-only waitListStatus.
     */
    internal var _waitListStatus: WaitListStatus = WaitListStatus.NONE
    /**
     * Both permission flags start false and stay so until the SDK records a grant.
     */
    internal var _cameraPermissionGranted: Boolean = false
    internal var _microphonePermissionGranted: Boolean = false

    val waitListStatus: WaitListStatus
        get() = _waitListStatus

    val isCameraPermissionGranted: Boolean
        get() = _cameraPermissionGranted

    val isMicrophonePermissionGranted: Boolean
        get() = _microphonePermissionGranted

    fun getPermissions(): ParticipantPermissions {
        return _permissions
    }

    /**
     * Read live from the self controller on each call rather than cached here.
     */
    fun getRoomJoined(): Boolean {
        return controllerContainer.selfController.roomJoined
    }

    fun enableAudio(): DyteActionResult {
        return controllerContainer.selfController.enableAudio()
    }

    /**
     * Overrides the participant version so that muting self goes through the self controller.
     */
    override fun disableAudio(): DyteActionResult {
        return controllerContainer.selfController.disableAudio()
    }

    fun enableVideo(): DyteActionResult {
        return controllerContainer.selfController.enableVideo()
    }

    override fun disableVideo(): DyteActionResult {
        return controllerContainer.selfController.disableVideo()
    }

    /**
     * Only changes the local name field; no controller is told of the new name.
     */
    fun setDisplayName(name: String) {
        this.name = name
    }

    fun getAudioDevices(): List<DyteAudioDevice> = controllerContainer.selfController.getAudioDevices()

    fun getVideoDevices(): List<DyteVideoDevice> = controllerContainer.selfController.getVideoDevices()

    /**
     * Audio and video devices both go through the same overloaded setDevice on the self
     * controller.
     */
    fun setAudioDevice(dyteAndroidDevice: DyteAudioDevice) =
        controllerContainer.selfController.setDevice(dyteAndroidDevice)

    fun setVideoDevice(dyteVideoDevice: DyteVideoDevice) =
        controllerContainer.selfController.setDevice(dyteVideoDevice)

    fun getSelectedVideoDevice(): DyteVideoDevice = controllerContainer.selfController.getSelectedVideoDevice()

    fun getSelectedAudioDevice(): DyteAudioDevice = controllerContainer.selfController.getSelectedAudioDevice()

    fun canDoParticipantHostControls(): Boolean {
        return controllerContainer.presetController.canDoParticipantHostControls()
    }
}
