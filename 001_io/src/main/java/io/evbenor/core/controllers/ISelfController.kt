/*
 * Pairs suspend requests that enable or disable audio and video with non-suspending on-callbacks
 * named for each outcome. It also exposes device lists, selections, the self participant and the
 * joined flag.
 */
package io.evbenor.core.controllers

import io.evbenor.core.models.DyteAudioDevice
import io.evbenor.core.models.DyteSelfParticipant
import io.evbenor.core.models.DyteVideoDevice

interface ISelfController {

    fun onEnteredInRoom()

    fun onUpdate()

    fun onRemovedFromMeeting()

    suspend fun disableAudio()

    fun onAudioDisabled()

    suspend fun enableAudio()

    fun onAudioEnabled()

    suspend fun disableVideo()

    fun onVideoDisabled()

    suspend fun enableVideo()

    /**
     * Unlike onAudioEnabled, which takes no arguments, the video callback receives the video
     * producer id.
     */
    fun onVideoEnabled(videoProducerId: String)

    val audioDevices: List<DyteAudioDevice>

    fun setDevice(dyteAudioDevice: DyteAudioDevice)

    /**
     * May return null, so callers must handle having no selection; the same holds for
     * selectedVideoDevice.
     */
    val selectedAudioDevice: DyteAudioDevice?

    fun onAudioDevicesChanged()

    val videoDevices: List<DyteVideoDevice>

    /**
     * This overload of setDevice is chosen by argument type, DyteVideoDevice here and
     * DyteAudioDevice above.
     */
    fun setDevice(dyteVideoDevice: DyteVideoDevice)

    val selectedVideoDevice: DyteVideoDevice?

    fun onVideoDevicesChanged()

    val self: DyteSelfParticipant

    val roomJoined: Boolean
}
