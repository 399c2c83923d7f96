package io.evbenor.core.incallmanager

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.media.AudioDeviceCallback
import android.media.AudioDeviceInfo
import android.media.AudioManager

/**
 * Routes call audio: the speakerphone, a wired headset, the earpiece or a Bluetooth headset.
 * Devices plugged in take over; a device the user selects wins while it stays available; else the
 * default device is used. Each change of the devices or the route is reported as
 * "onAudioDeviceChanged" with the selected device as its argument.
 */
class InCallManagerModule(
    private val activity: Activity,
    private val callbacks: InCallManagerEventCallbacks
) {
    enum class AudioDevice { SPEAKER_PHONE, WIRED_HEADSET, EARPIECE, BLUETOOTH, NONE }

    private val audioManager = activity.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    private var defaultAudioDevice = AudioDevice.SPEAKER_PHONE
    private var userSelectedAudioDevice = AudioDevice.NONE
    private var savedAudioMode = AudioManager.MODE_NORMAL
    private var savedSpeakerphoneOn = false

    var audioDevices: Collection<AudioDevice> = emptySet()
        private set
    var selectedAudioDevice: AudioDevice? = null
        private set

    private val deviceCallback = object : AudioDeviceCallback() {
        override fun onAudioDevicesAdded(addedDevices: Array<out AudioDeviceInfo>?) {
            userSelectedAudioDevice = AudioDevice.NONE
            updateAudioDeviceState()
        }

        override fun onAudioDevicesRemoved(removedDevices: Array<out AudioDeviceInfo>?) {
            updateAudioDeviceState()
        }
    }

    /** [media] "video" defaults to the speakerphone, "audio" to the earpiece where there is one. */
    fun start(media: String, auto: Boolean, ringbackUriType: String) {
        savedAudioMode = audioManager.mode
        savedSpeakerphoneOn = audioManager.isSpeakerphoneOn
        audioManager.mode = AudioManager.MODE_IN_COMMUNICATION
        defaultAudioDevice = if (media == "video" || !hasEarpiece()) AudioDevice.SPEAKER_PHONE else AudioDevice.EARPIECE
        audioManager.registerAudioDeviceCallback(deviceCallback, null)
        updateAudioDeviceState()
    }

    /** Ends the call's routing: device changes are no longer followed and the audio state before [start] returns. */
    fun stop() {
        audioManager.unregisterAudioDeviceCallback(deviceCallback)
        if (selectedAudioDevice == AudioDevice.BLUETOOTH) {
            audioManager.isBluetoothScoOn = false
            audioManager.stopBluetoothSco()
        }
        selectedAudioDevice = null
        audioManager.isSpeakerphoneOn = savedSpeakerphoneOn
        audioManager.mode = savedAudioMode
    }

    fun setDefaultAudioDevice(device: AudioDevice) {
        defaultAudioDevice = if (device == AudioDevice.EARPIECE && !hasEarpiece()) AudioDevice.SPEAKER_PHONE else device
        updateAudioDeviceState()
    }

    /** Ignored for a device that is not available. */
    fun selectAudioDevice(device: AudioDevice) {
        if (device !in audioDevices) return
        userSelectedAudioDevice = device
        updateAudioDeviceState()
    }

    private fun hasEarpiece() = activity.packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)

    private fun updateAudioDeviceState() {
        val types = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS).map { it.type }
        val hasWiredHeadset = types.any {
            it == AudioDeviceInfo.TYPE_WIRED_HEADSET || it == AudioDeviceInfo.TYPE_WIRED_HEADPHONES || it == AudioDeviceInfo.TYPE_USB_HEADSET
        }
        val devices = linkedSetOf(AudioDevice.SPEAKER_PHONE)
        if (types.contains(AudioDeviceInfo.TYPE_BLUETOOTH_SCO)) devices.add(AudioDevice.BLUETOOTH)
        // A wired headset replaces the earpiece.
        if (hasWiredHeadset) devices.add(AudioDevice.WIRED_HEADSET) else if (hasEarpiece()) devices.add(AudioDevice.EARPIECE)

        val device = when {
            userSelectedAudioDevice in devices -> userSelectedAudioDevice
            AudioDevice.BLUETOOTH in devices -> AudioDevice.BLUETOOTH
            hasWiredHeadset -> AudioDevice.WIRED_HEADSET
            defaultAudioDevice in devices -> defaultAudioDevice
            else -> AudioDevice.SPEAKER_PHONE
        }
        if (devices == audioDevices && device == selectedAudioDevice) return
        audioDevices = devices
        if (device != selectedAudioDevice) {
            audioManager.isSpeakerphoneOn = device == AudioDevice.SPEAKER_PHONE
            if (device == AudioDevice.BLUETOOTH) {
                audioManager.startBluetoothSco()
                audioManager.isBluetoothScoOn = true
            } else if (selectedAudioDevice == AudioDevice.BLUETOOTH) {
                audioManager.isBluetoothScoOn = false
                audioManager.stopBluetoothSco()
            }
            selectedAudioDevice = device
        }
        callbacks.onEvent("onAudioDeviceChanged", selectedAudioDevice)
    }
}
