// Stand-in for the relocated WebRTC build io.webrtc (no registry serves it): the screen capturer. It keeps its capture state and captures nothing.
package io.webrtc

import android.content.Context
import android.content.Intent
import android.media.projection.MediaProjection
import org.webrtc.CapturerObserver

class ScreenCapturerAndroid(
    val mediaProjectionPermissionResultData: Intent,
    private val mediaProjectionCallback: MediaProjection.Callback
) : VideoCapturer {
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
        mediaProjectionCallback.onStop()
    }

    override fun dispose() {
        stopCapture()
    }
}
