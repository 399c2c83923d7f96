/*
 * Gives the base VideoCaptureController a screen capturer built from the granted projection
 * Intent, with a fixed 1280x720 size at 30 fps.
 */
package io.evbenor.core.media

import android.content.Intent
import android.media.projection.MediaProjection
import io.evbenor.webrtc.VideoCaptureController
import io.webrtc.ScreenCapturerAndroid
import io.webrtc.Size
import io.webrtc.VideoCapturer
import io.webrtc.VideoSource

internal class ScreenVideoCaptureController(
    videoSource: VideoSource,
    private val screenCaptureIntent: Intent
) : VideoCaptureController(videoSource) {

    override fun createVideoCapturer(): VideoCapturer {
        // The projection callback is an empty object, so a projection stop triggers nothing here.
        return ScreenCapturerAndroid(screenCaptureIntent, object : MediaProjection.Callback() {})
    }

    override fun selectVideoSize(): Size {
        return Size(1280, 720)
    }

    override fun selectFps(): Int {
        return 30
    }
}
