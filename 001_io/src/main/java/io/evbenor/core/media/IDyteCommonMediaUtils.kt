package io.evbenor.core.media

import io.evbenor.core.observability.ILoggerController
import io.evbenor.webrtc.AudioStreamTrack
import io.evbenor.webrtc.MediaStream
import io.evbenor.webrtc.VideoStreamTrack

/**
 * A wrapper to track getUserMedia from webrtc
 * and provide utility methods to {{ /video }}, {{ /audio }} and {{ /screenShare }} modules
 */
interface IDyteCommonMediaUtils {

    /**
     * The video stream (if any) fetched by getUserMedia
     */
    fun getVideoStream(): MediaStream?

    /**
     * The audio stream (if any) fetched by getUserMedia
     */
    fun getAudioStream(): MediaStream?

    /**
     * Switches the front - back camera
     */
    fun switchCamera()

    /**
     * Both creators return null when no track is produced.
     */
    fun createAudioTrack(): AudioStreamTrack?
    fun createVideoTrack(): VideoStreamTrack?

    /**
     * When the device is not in user control (eg. device went into background)
     * stop the camera
     */
    fun stopVideo()

    /**
     * Called when the users comes back to the app
     * when the video was paused by stopVideo()
     */
    fun resumeVideo()

    /**
     * When the call is over completely
     */
    fun dispose()

    /**
     * Called when the camera is already acquired by
     * another party (eg. when another app takes ownership of the camera)
     */
    fun onCameraClosed()

    /**
     * Null when there is no video track to return.
     */
    fun getVideoTrack(): VideoStreamTrack?
    fun setLogger(logger: ILoggerController)
    /**
     * The platform name is taken as a plain string, with no fixed set of values.
     */
    fun setPlatform(platform: String)
}
