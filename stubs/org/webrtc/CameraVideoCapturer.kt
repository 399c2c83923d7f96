// Stand-in for Google's Android WebRTC (org.webrtc; no reachable registry serves it): a camera capturer. It keeps its camera and capture state, opens no
// camera and never calls its events handler.
package org.webrtc

import io.webrtc.ObservedCapturer

class CameraVideoCapturer internal constructor(private val enumerator: CameraEnumerator, deviceName: String) :
    ObservedCapturer() {
    interface CameraEventsHandler {
        fun onCameraError(errorDescription: String)
        fun onCameraDisconnected()
        fun onCameraFreezed(errorDescription: String)
        fun onCameraOpening(cameraName: String)
        fun onFirstFrameAvailable()
        fun onCameraClosed()
    }

    interface CameraSwitchHandler {
        fun onCameraSwitchDone(isFrontCamera: Boolean)
    }

    var deviceName = deviceName
        private set

    fun switchCamera(switchHandler: CameraSwitchHandler?) {
        // Switches at once, on the caller's thread; WebRTC's capturer switches asynchronously on
        // its camera thread.
        deviceName = enumerator.deviceNames.first { it != deviceName }
        switchHandler?.onCameraSwitchDone(enumerator.isFrontFacing(deviceName))
    }
}
