/*
 * Adapts Android camera listing and in-call audio routing to the media utilities interface. init
 * must run first: it builds the camera manager, lists the cameras and picks the front one, then
 * starts the in-call module, reads its audio devices and defaults to speakerphone. Every other
 * method uses the lateinit fields that init sets. The audio list is rebuilt from the in-call
 * module by loadAudioDevices, both in init and whenever onEvent gets "onAudioDeviceChanged", which
 * then fires OnAudioDevicesChanged. Camera changes go through the SFU utilities' switchCamera, not
 * through the camera manager.
 */
package io.evbenor.core.platform

import android.app.Activity
import android.app.Application
import android.os.Bundle
import io.evbenor.core.cameramanager.DyteCameraManager
import io.evbenor.core.controllers.DyteEventType
import io.evbenor.core.incallmanager.InCallManagerEventCallbacks
import io.evbenor.core.incallmanager.InCallManagerModule
import io.evbenor.core.media.DyteCommonMediaUtils
import io.evbenor.core.models.AudioDeviceType
import io.evbenor.core.models.DyteAudioDevice
import io.evbenor.core.models.DyteVideoDevice
import io.evbenor.core.models.VideoDeviceType

class DyteAndroidMedia(private val utilsProvider: IDytePlatformUtilsProvider) : DyteCommonMediaUtils(),
    IDyteMediaUtils, InCallManagerEventCallbacks {

    /**
     * Mirrors the in-call module's device list as of the last loadAudioDevices call;
     * getAudioDevices returns this same mutable list, not a copy made here.
     */
    private val audioDevices: MutableList<DyteAudioDevice> = mutableListOf()
    private val videoDevices: MutableList<DyteVideoDevice> = mutableListOf()
    /**
     * Stays null when init finds no front camera, in which case getSelectedVideoDevice falls back
     * to the first listed camera.
     */
    private var selectedVideoDevice: DyteVideoDevice? = null
    /**
     * lateinit, so calling any audio method before init throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var inCallManagerModule: InCallManagerModule
    private lateinit var dyteCameraManager: DyteCameraManager

    override fun init() {
        setLogger(utilsProvider.getControllerContainer().loggerController)
        dyteCameraManager =
            DyteCameraManager(utilsProvider.platformUtils.getAndroidApplicationContext() as Application)
        // Clearing first means a repeated init replaces the camera list instead of appending
        // duplicates.
        videoDevices.clear()
        videoDevices.addAll(dyteCameraManager.getCameraDevices())
        utilsProvider.getControllerContainer().loggerController.traceLog("LocalMediaHandler::video_devices::${videoDevices.map { it.type }}")
        selectedVideoDevice = videoDevices.firstOrNull { it.type == VideoDeviceType.FRONT }
        inCallManagerModule = InCallManagerModule(
            utilsProvider.platformUtils.getActivity() as Activity,
            this
        )
        // Started before loadAudioDevices reads the module's device list and before the default
        // device is chosen.
        inCallManagerModule.start(
            "audio",
            true,
            ""
        )
        loadAudioDevices()
        utilsProvider.getControllerContainer().loggerController.traceLog("LocalMediaHandler::audio_devices::${audioDevices.map { it.type }}")
        inCallManagerModule.setDefaultAudioDevice(InCallManagerModule.AudioDevice.SPEAKER_PHONE)
    }

    /** The call is over: its streams are released and the audio routing set up in init ends. */
    override fun dispose() {
        super.dispose()
        // The parent's dispose runs first, then routing stops; calling dispose before init throws
        // because inCallManagerModule is lateinit.
        inCallManagerModule.stop()
    }

    override fun routeAudioFromSpeakerphone() {
        // NOP
    }

    /**
     * Each reported device maps to one entry in the order reported, and a repeated device gives
     * repeated entries; NONE becomes an "unknown" entry and any other unmapped type is dropped.
     */
    private fun loadAudioDevices() {
        val devices = inCallManagerModule.audioDevices
        audioDevices.clear()
        devices.forEach {
            when (it) {
                InCallManagerModule.AudioDevice.SPEAKER_PHONE -> audioDevices.add(
                    DyteAudioDevice("speaker", AudioDeviceType.SPEAKER)
                )
                InCallManagerModule.AudioDevice.WIRED_HEADSET -> audioDevices.add(
                    DyteAudioDevice("wired", AudioDeviceType.WIRED)
                )
                InCallManagerModule.AudioDevice.EARPIECE -> audioDevices.add(
                    DyteAudioDevice("earpiece", AudioDeviceType.EAR_PIECE)
                )
                InCallManagerModule.AudioDevice.BLUETOOTH -> audioDevices.add(
                    DyteAudioDevice("bluetooth", AudioDeviceType.BLUETOOTH)
                )
                InCallManagerModule.AudioDevice.NONE -> audioDevices.add(
                    DyteAudioDevice("unknown", AudioDeviceType.UNKNOWN)
                )
                else -> {}
            }
        }
    }

    override fun getAudioDevices(): List<DyteAudioDevice> {
        return audioDevices
    }

    /**
     * UNKNOWN and any unmapped type reach the empty branch and change nothing; the device is not
     * checked against audioDevices.
     */
    override fun setAudioDevice(device: DyteAudioDevice) {
        utilsProvider.getControllerContainer().loggerController.traceLog("LocalMediaHandler::setAudioDevice::${device.type}")
        when (device.type) {
            AudioDeviceType.WIRED -> inCallManagerModule.selectAudioDevice(InCallManagerModule.AudioDevice.WIRED_HEADSET)
            AudioDeviceType.SPEAKER -> inCallManagerModule.selectAudioDevice(InCallManagerModule.AudioDevice.SPEAKER_PHONE)
            AudioDeviceType.BLUETOOTH -> inCallManagerModule.selectAudioDevice(InCallManagerModule.AudioDevice.BLUETOOTH)
            AudioDeviceType.EAR_PIECE -> inCallManagerModule.selectAudioDevice(InCallManagerModule.AudioDevice.EARPIECE)
            else -> {}
        }
    }

    override fun getSelectedAudioDevice(): DyteAudioDevice {
        val selectedAudioDevice = inCallManagerModule.selectedAudioDevice
        // Returned when the module reports no selection or when no listed device matches it.
        var selectedDevice = DyteAudioDevice("unknowm", AudioDeviceType.UNKNOWN)
        selectedAudioDevice?.let {
            val matchingDevice =
                audioDevices.find { audioDevice -> audioDevice.type.deviceType == it.name }
            if (matchingDevice != null) {
                selectedDevice = matchingDevice
            }
        }
        return selectedDevice
    }

    override fun getVideoDevices(): List<DyteVideoDevice> {
        return videoDevices
    }

    override fun setVideoDevice(device: DyteVideoDevice) {
        utilsProvider.getControllerContainer().loggerController.traceLog("LocalMediaHandler::setVideoDevice::${device.type}")
        // switchCamera takes no target, so the chosen device is only recorded here; selecting the
        // device already recorded does nothing.
        if (selectedVideoDevice != device) {
            utilsProvider.getControllerContainer().sfuUtils.switchCamera()
            selectedVideoDevice = device
        }
    }

    override fun getSelectedVideoDevice(): DyteVideoDevice {
        // first() throws NoSuchElementException when no cameras were found at init.
        return selectedVideoDevice ?: videoDevices.first()
    }

    override fun onEvent(eventName: String?, args: Any?) {
        // Only "onAudioDeviceChanged" acts; the other listed names do nothing, and null or unknown
        // names match no branch.
        when (eventName) {
            "onAudioDeviceChanged" -> {
                utilsProvider.getControllerContainer().loggerController.traceLog("LocalMediaHandler::onAudioDeviceChanged")
                loadAudioDevices()
                utilsProvider.getControllerContainer().eventController.triggerEvent(
                    DyteEventType.OnAudioDevicesChanged
                )
            }
            "WiredHeadset" -> {}
            "onAudioFocusChange" -> {}
            "NoisyAudio" -> {}
            "Proximity" -> {
                (args as Bundle?)?.let {
                    val isNear = it.getBoolean("isNear")
                }
            }
            "MediaButton" -> {}
        }
    }
}
