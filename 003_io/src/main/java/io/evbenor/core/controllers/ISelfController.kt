/*
 * Each local media action returns an action result and is paired with an on... callback that
 * reports the change. onVideoEnabled carries the video producer id. Device lists and selection are
 * exposed separately for audio and video.
 */
package io.evbenor.core.controllers

import io.evbenor.core.models.DyteActionResult
import io.evbenor.core.models.DyteAudioDevice
import io.evbenor.core.models.DyteSelfParticipant
import io.evbenor.core.models.DyteVideoDevice

internal interface ISelfController {
    val roomJoined: Boolean
    val self: DyteSelfParticipant
    fun disableAudio(): DyteActionResult
    fun onAudioDisabled()
    fun enableAudio(): DyteActionResult
    fun onAudioEnabled()
    fun disableVideo(): DyteActionResult
    fun onVideoDisabled()
    fun enableVideo(): DyteActionResult
    /**
     * The only callback that carries data: the producer id of the enabled video.
     */
    fun onVideoEnabled(videoProducerId: String)
    fun getAudioDevices(): List<DyteAudioDevice>
    /**
     * setDevice is overloaded by parameter type for audio and video devices.
     */
    fun setDevice(dyteAndroidDevice: DyteAudioDevice)
    fun getSelectedAudioDevice(): DyteAudioDevice
    fun onAudioDevicesChanged()
    fun getVideoDevices(): List<DyteVideoDevice>
    fun setDevice(dye: DyteVideoDevice)
    fun getSelectedVideoDevice(): DyteVideoDevice
    fun onVideoDevicesChanged()
    fun onEnteredInRoom()
}
