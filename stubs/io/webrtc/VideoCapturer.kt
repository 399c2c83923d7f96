// Stand-in for the relocated WebRTC build io.webrtc (no registry serves it): a video capturer and a frame size.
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
