// Stand-in for Google's Android WebRTC (org.webrtc; no reachable registry serves it): a camera capturer. It keeps its camera and capture state, opens no
// camera and never calls its events handler.
package org.webrtc

import android.content.Context
import io.webrtc.VideoCapturer

class CameraVideoCapturer internal constructor(private val enumerator: CameraEnumerator, deviceName: String) :
    VideoCapturer {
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
    var capturing = false
        private set
    private var observer: CapturerObserver? = null

    override fun initialize(helper: SurfaceTextureHelper?, context: Context?, capturerObserver: CapturerObserver?) {
        observer = capturerObserver
    }

    override fun startCapture(width: Int, height: Int, framerate: Int) {
        capturing = true
        observer?.onCapturerStarted(true)
    }

    override fun stopCapture() {
        if (!capturing) return
        capturing = false
        observer?.onCapturerStopped()
    }

    fun switchCamera(switchHandler: CameraSwitchHandler?) {
        deviceName = enumerator.deviceNames.first { it != deviceName }
        switchHandler?.onCameraSwitchDone(enumerator.isFrontFacing(deviceName))
    }

    override fun dispose() {
        stopCapture()
    }
}
