/*
 * Declares device handling that is available after init: for both audio and video it lists the
 * available devices, sets one, and reports the current selection.
 */
package io.evbenor.core.platform

import io.evbenor.core.models.DyteAudioDevice
import io.evbenor.core.models.DyteVideoDevice

internal interface IDyteMediaUtils {

    fun init()

    val audioDevices: List<DyteAudioDevice>

    fun setAudioDevice(device: DyteAudioDevice)

    val selectedAudioDevice: DyteAudioDevice

    val videoDevices: List<DyteVideoDevice>

    fun setVideoDevice(device: DyteVideoDevice)

    val selectedVideoDevice: DyteVideoDevice
}
