/*
 * Connects Android camera and in-call audio to the media interface. init builds the camera manager
 * and the in-call audio module, fills the device caches and picks defaults. Audio selections are
 * translated between the module's AudioDevice values and DyteAudioDevice types, while camera
 * changes go through the peer-connection utilities. The module calls back into onEvent, which
 * refreshes the audio cache and passes changes and proximity readings to the event controller.
 * init must run first, because both lateinit managers are assigned only there.
 */
package io.evbenor.core.platform

import android.app.Activity
import android.app.Application
import android.os.Bundle

import io.evbenor.core.cameramanager.DyteCameraManager
import io.evbenor.core.controllers.DyteEventType
import io.evbenor.core.incallmanager.InCallManagerEventCallbacks
import io.evbenor.core.incallmanager.InCallManagerModule
import io.evbenor.core.models.AudioDeviceType
import io.evbenor.core.models.DyteAudioDevice
import io.evbenor.core.models.DyteVideoDevice
import io.evbenor.core.models.VideoDeviceType

internal class DyteAndroidMedia(
    private val utilsProvider: IDytePlatformUtilsProvider
) : IDyteMediaUtils, InCallManagerEventCallbacks {
    /**
     * loadAudioDevices rebuilds this list in place, and getAudioDevices returns the same instance,
     * so callers who hold the list see later reloads.
     */
    private val audioDevices: ArrayList<DyteAudioDevice> = arrayListOf()
    private val videoDevices: ArrayList<DyteVideoDevice> = arrayListOf()
    /**
     * Stays null when there is no front camera. The video getters then fall back to the first
     * listed camera.
     */
    private var selectedVideoDevice: DyteVideoDevice? = null

    private lateinit var dyteCameraManager: DyteCameraManager

    private lateinit var inCallManagerModule: InCallManagerModule

    override fun init() {
        dyteCameraManager = DyteCameraManager(utilsProvider.getPlatformUtils().getAndroidApplicationContext() as Application)
        videoDevices.clear()
        videoDevices.addAll(dyteCameraManager.getCameraDevices())

        selectedVideoDevice = videoDevices.firstOrNull { it.type == VideoDeviceType.FRONT }

        inCallManagerModule = InCallManagerModule(
            utilsProvider.getPlatformUtils().getActivity() as Activity,
            this
        )
        // The audio cache is loaded after start, and speakerphone is made the default only after
        // that.
        inCallManagerModule.start(
            "audio",
            true,
            ""
        )

        loadAudioDevices()

        inCallManagerModule.setDefaultAudioDevice(
            InCallManagerModule.AudioDevice.SPEAKER_PHONE
        )
    }

    /**
     * Keeps the module's order. For example, [EARPIECE, BLUETOOTH] yields an earpiece entry and
     * then a bluetooth entry. Any value outside the five listed cases is dropped.
     */
    private fun loadAudioDevices() {
        val inCallSavedDevices = inCallManagerModule.getAudioDevices()
        audioDevices.clear()
        inCallSavedDevices.forEach { inCallSaveDevice ->
            when (inCallSaveDevice) {
                InCallManagerModule.AudioDevice.SPEAKER_PHONE ->
                    audioDevices.add(DyteAudioDevice("speaker", AudioDeviceType.SPEAKER))
                InCallManagerModule.AudioDevice.WIRED_HEADSET ->
                    audioDevices.add(DyteAudioDevice("wired", AudioDeviceType.WIRED))
                InCallManagerModule.AudioDevice.EARPIECE ->
                    audioDevices.add(DyteAudioDevice("earpiece", AudioDeviceType.EAR_PIECE))
                InCallManagerModule.AudioDevice.BLUETOOTH ->
                    audioDevices.add(DyteAudioDevice("bluetooth", AudioDeviceType.BLUETOOTH))
                InCallManagerModule.AudioDevice.NONE ->
                    audioDevices.add(DyteAudioDevice("unknown", AudioDeviceType.UNKNOWN))
                else -> {}
            }
        }
    }

    override fun getAudioDevices(): List<DyteAudioDevice> {
        return audioDevices
    }

    /**
     * UNKNOWN, and any other type not listed here, reaches the empty branch and leaves the current
     * route unchanged.
     */
    override fun setAudioDevice(device: DyteAudioDevice) {
        when (device.type) {
            AudioDeviceType.WIRED ->
                inCallManagerModule.selectAudioDevice(InCallManagerModule.AudioDevice.WIRED_HEADSET)
            AudioDeviceType.SPEAKER ->
                inCallManagerModule.selectAudioDevice(InCallManagerModule.AudioDevice.SPEAKER_PHONE)
            AudioDeviceType.BLUETOOTH ->
                inCallManagerModule.selectAudioDevice(InCallManagerModule.AudioDevice.BLUETOOTH)
            AudioDeviceType.EAR_PIECE ->
                inCallManagerModule.selectAudioDevice(InCallManagerModule.AudioDevice.EARPIECE)
            else -> {}
        }
    }

    override fun getSelectedAudioDevice(): DyteAudioDevice {
        val device = inCallManagerModule.getSelectedAudioDevice()

        return if (device != null) {
            // The match requires type.deviceType to equal the module enum's name. If nothing
            // matches, or the module reports null, an UNKNOWN placeholder is returned instead of
            // null.
            audioDevices.find { dyteDevice -> dyteDevice.type.deviceType == device.name }
                ?: DyteAudioDevice("unknowm", AudioDeviceType.UNKNOWN)
        } else {
            DyteAudioDevice("unknowm", AudioDeviceType.UNKNOWN)
        }
    }

    override fun getVideoDevices(): List<DyteVideoDevice> {
        return videoDevices
    }

    override fun setVideoDevice(device: DyteVideoDevice) {
        // The camera is toggled rather than chosen by id. If the current camera is FRONT and BACK
        // is requested, switchCamera is called once; if FRONT is requested, it is not called.
        if ((selectedVideoDevice ?: videoDevices.firstOrNull())?.type != device.type) {
            utilsProvider.getPeerConnectionUtils().switchCamera()
        }
        selectedVideoDevice = device
    }

    override fun getSelectedVideoDevice(): DyteVideoDevice {
        // Throws NoSuchElementException when nothing is selected and no cameras were found.
        return selectedVideoDevice ?: videoDevices.first()
    }

    /**
     * Null names and any names not listed here are ignored, as are the four events with empty
     * branches.
     */
    override fun onEvent(eventName: String?, args: Any?) {
        when (eventName) {
            "onAudioDeviceChanged" -> {
                // The reload happens before the event fires, so listeners that call
                // getAudioDevices get the refreshed list.
                loadAudioDevices()
                utilsProvider.getControllerContainer().getEventController().triggerEvent(DyteEventType.OnAudioDevicesChanged)
            }
            "NoisyAudio" -> {}
            "WiredHeadset" -> {}
            "MediaButton" -> {}
            "onAudioFocusChange" -> {}
            "Proximity" -> {
                // A null bundle gives false. A missing key also gives false, because that is
                // getBoolean's default.
                val isNear = (args as Bundle?)?.getBoolean("isNear") ?: false

                utilsProvider.getControllerContainer().getEventController().triggerEvent(
                    DyteEventType.OnProximityChanged(isNear = isNear)
                )
            }
        }
    }
}
