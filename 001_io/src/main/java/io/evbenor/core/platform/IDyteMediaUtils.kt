/*
 * Declares audio and video device control: listing the devices, choosing one, reading the current
 * choice (null when none is selected), speakerphone routing and an init hook.
 */
package io.evbenor.core.platform

import io.evbenor.core.media.IDyteCommonMediaUtils
import io.evbenor.core.models.DyteAudioDevice
import io.evbenor.core.models.DyteVideoDevice

interface IDyteMediaUtils : IDyteCommonMediaUtils{
    fun init()
    fun routeAudioFromSpeakerphone()
    fun getAudioDevices(): List<DyteAudioDevice>
    fun setAudioDevice(device: DyteAudioDevice)
    fun getSelectedAudioDevice() : DyteAudioDevice?
    fun getVideoDevices(): List<DyteVideoDevice>
    fun setVideoDevice(device: DyteVideoDevice)
    fun getSelectedVideoDevice() : DyteVideoDevice?
}
