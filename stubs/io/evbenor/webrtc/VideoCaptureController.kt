// Stand-in for the maker's WebRTC wrapper io.evbenor.webrtc (no registry serves it): capture controllers: start makes the capturer and texture helper
// and starts capture into the source; stop undoes it.
package io.evbenor.webrtc

import io.webrtc.Size
import io.webrtc.SurfaceTextureHelper
import io.webrtc.VideoCapturer
import io.webrtc.VideoSource
import org.webrtc.Camera1Enumerator
import org.webrtc.CameraVideoCapturer

abstract class VideoCaptureController(private val videoSource: VideoSource) {
    var textureHelper: SurfaceTextureHelper? = null
        private set
    protected var videoCapturer: VideoCapturer? = null
        private set

    abstract fun createVideoCapturer(): VideoCapturer

    abstract fun selectVideoSize(): Size

    abstract fun selectFps(): Int

    fun startCapture() {
        if (videoCapturer != null) return
        val helper = SurfaceTextureHelper.create("VideoCapturerThread", WebRtc.rootEglBase.eglBaseContext)
        textureHelper = helper
        videoCapturer = createVideoCapturer().also {
            it.initialize(helper, ApplicationContextHolder.context, videoSource.capturerObserver)
            val size = selectVideoSize()
            it.startCapture(size.width, size.height, selectFps())
        }
    }

    fun stopCapture() {
        videoCapturer?.dispose()
        videoCapturer = null
        textureHelper?.dispose()
        textureHelper = null
    }
}

class CameraVideoCaptureController(
    private val cameraConstraints: VideoTrackConstraints,
    videoSource: VideoSource
) : VideoCaptureController(videoSource) {
    private val enumerator = Camera1Enumerator()

    override fun createVideoCapturer(): VideoCapturer {
        val front = cameraConstraints.facingMode != FacingMode.Environment
        return enumerator.createCapturer(enumerator.deviceNames.first { enumerator.isFrontFacing(it) == front }, null)
    }

    override fun selectVideoSize() = Size(cameraConstraints.width ?: 1280, cameraConstraints.height ?: 720)

    override fun selectFps() = cameraConstraints.frameRate?.toInt() ?: 30

    fun switchCamera() {
        (videoCapturer as? CameraVideoCapturer)?.switchCamera(null)
    }
}
