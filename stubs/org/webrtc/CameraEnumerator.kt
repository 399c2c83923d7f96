// Stand-in for Google's Android WebRTC (org.webrtc; no reachable registry serves it): camera enumerators; each lists a back and a front camera.
package org.webrtc

import android.content.Context
import android.os.Build

interface CameraEnumerator {
    /**
     * Fixed names here; WebRTC's enumerators list the device's actual cameras.
     */
    val deviceNames: Array<String> get() = arrayOf("back", "front")

    fun isFrontFacing(deviceName: String) = deviceName == "front"

    fun createCapturer(deviceName: String, eventsHandler: CameraVideoCapturer.CameraEventsHandler?) =
        CameraVideoCapturer(this, deviceName)
}

class Camera1Enumerator : CameraEnumerator

class Camera2Enumerator(context: Context) : CameraEnumerator {
    companion object {
        @JvmStatic
        fun isSupported(context: Context) = Build.VERSION.SDK_INT >= 21
    }
}
