// Stand-in for the relocated WebRTC build io.webrtc (no registry serves it): a video capturer, the capture state its stand-ins share, and a frame size.
package io.webrtc

import android.content.Context
import org.webrtc.CapturerObserver

data class Size(val width: Int, val height: Int)

interface VideoCapturer {
    fun initialize(helper: SurfaceTextureHelper?, context: Context?, capturerObserver: CapturerObserver?)
    fun startCapture(width: Int, height: Int, framerate: Int)
    fun stopCapture()
    fun dispose()
}

/** The stand-in capturers' common part: it keeps the capture state and tells the observer, and captures nothing. */
abstract class ObservedCapturer : VideoCapturer {
    var capturing = false
        private set
    private var observer: CapturerObserver? = null

    override fun initialize(helper: SurfaceTextureHelper?, context: Context?, capturerObserver: CapturerObserver?) {
        observer = capturerObserver
    }

    override fun startCapture(width: Int, height: Int, framerate: Int) {
        capturing = true
        // Reports a start at once; WebRTC's camera capturer reports it only after its camera
        // session opens.
        observer?.onCapturerStarted(true)
    }

    override fun stopCapture() {
        if (!capturing) return
        capturing = false
        observer?.onCapturerStopped()
        onCaptureStopped()
    }

    /** Called each time a running capture stops. */
    protected open fun onCaptureStopped() {}

    override fun dispose() {
        stopCapture()
    }
}
