/*
 * Declares camera, track, video-view and EGL context operations, all typed as Any so callers stay
 * independent of the native media types.
 */
package io.evbenor.core.platform

interface IDytePeerConnectionUtils {

    fun switchCamera()
    fun createAudioTrack(id: String): Any?

    fun createVideoTrack(id: String): Any?

    fun createVideoView(id: String): Any

    fun stopVideo()

    fun resumeVideo()

    fun getEglContext(): Any

    fun dispose()

    fun onCameraClosed()

    fun releaseEglContext()
}
