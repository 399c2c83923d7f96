// Stand-in for the relocated WebRTC build io.webrtc (no registry serves it): the screen capturer. It keeps its capture state and captures nothing.
package io.webrtc

import android.content.Intent
import android.media.projection.MediaProjection

class ScreenCapturerAndroid(
    val mediaProjectionPermissionResultData: Intent,
    private val mediaProjectionCallback: MediaProjection.Callback
) : ObservedCapturer() {
    /**
     * Calls onStop itself; in WebRTC, Android calls it once the capturer stops its
     * MediaProjection.
     */
    override fun onCaptureStopped() {
        mediaProjectionCallback.onStop()
    }
}
