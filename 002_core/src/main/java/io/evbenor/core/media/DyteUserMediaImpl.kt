/*
 * Builds local WebRTC media streams for microphone, camera and screen capture. getUserMedia checks
 * permissions, then creates an audio and/or video source and track from
 * WebRtc.peerConnectionFactory. For camera video it installs a VideoProcessor that sends each
 * frame through the registered video middlewares as bitmaps before passing it to the sink. Screen
 * sharing takes two steps: initiateScreenShare opens ScreenCaptureActivity and stores the returned
 * intent in screenCaptureIntent, and getScreenShareMediaStream builds a screencast track from that
 * stored intent. Until an intent has arrived, getScreenShareMediaStream returns null.
 */
package io.evbenor.core.media

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Matrix
import android.opengl.GLES20
import android.opengl.GLUtils

import androidx.core.content.ContextCompat

import io.evbenor.core.controllers.SelfController
import io.evbenor.webrtc.ApplicationContextHolder
import io.evbenor.webrtc.AudioStreamTrack
import io.evbenor.webrtc.CameraPermissionException
import io.evbenor.webrtc.CameraVideoCaptureController
import io.evbenor.webrtc.MediaStream
import io.evbenor.webrtc.MediaStreamConstraintsBuilder
import io.evbenor.webrtc.MediaStreamTrack
import io.evbenor.webrtc.RecordAudioPermissionException
import io.evbenor.webrtc.VideoStreamTrack
import io.evbenor.webrtc.WebRtc
import io.evbenor.webrtc.toMandatoryMap
import io.evbenor.webrtc.toOptionalMap
import io.webrtc.MediaConstraints
import io.webrtc.SurfaceTextureHelper
import io.webrtc.TextureBufferImpl
import io.webrtc.VideoFrame
import io.webrtc.VideoProcessor
import io.webrtc.VideoSink
import io.webrtc.YuvConverter
import io.evbenor.webrtc.yuv.YuvFrame

import java.util.UUID

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal object DyteUserMediaImpl : DyteUserMedia {

    /**
     * Written only by the callback in initiateScreenShare, and read by getScreenShareMediaStream.
     */
    private var screenCaptureIntent: Intent? = null

    /**
     * Audio and video constraints are each optional. A null section produces no track, so with
     * both null the returned stream has no tracks.
     */
    override suspend fun getUserMedia(streamConstraints: (MediaStreamConstraintsBuilder.() -> Unit)): MediaStream {
        val mediaStreamConstraintsBuilder =
            MediaStreamConstraintsBuilder().apply(streamConstraints)
        val mediaStreamConstraints = mediaStreamConstraintsBuilder.constraints

        var audioStreamTrack: MediaStreamTrack? = null
        var videoStreamTrack: MediaStreamTrack? = null

        var videoFrame: VideoFrame? = null

        // The permission check comes before any source is created, so a denied permission throws
        // before native audio resources are allocated.
        mediaStreamConstraints.audio?.let { audio ->
            checkRecordAudioPermission()
            // MediaConstraints holds only string pairs, so every key and value from the constraint
            // maps is turned into a string, with mandatory and optional entries kept apart.
            val mediaConstraints = MediaConstraints().also {
                it.mandatory.addAll(
                    audio.toMandatoryMap().map { entry ->
                        MediaConstraints.KeyValuePair(
                            entry.key.toString(),
                            entry.value.toString()
                        )
                    }
                )
                it.optional.addAll(
                    audio.toOptionalMap().map { entry ->
                        MediaConstraints.KeyValuePair(
                            entry.key.toString(),
                            entry.value.toString()
                        )
                    }
                )
            }
            val audioSource = WebRtc.peerConnectionFactory.createAudioSource(
                /* mediaConstraints = */ mediaConstraints
            )
            // Tracks and streams get random UUID ids, so repeated calls never reuse an id.
            val androidAudioTrack = WebRtc.peerConnectionFactory.createAudioTrack(
                /* id = */ UUID.randomUUID().toString(),
                /* source = */ audioSource
            )
            audioStreamTrack = AudioStreamTrack(
                audioTrack = androidAudioTrack,
                audioSource = audioSource,
            )
        }
        mediaStreamConstraints.video?.let { video ->
            checkCameraPermission()
            val videoSource = WebRtc.peerConnectionFactory.createVideoSource(
                /* isScreencast = */ false,
            )

            val cameraCaptureController = CameraVideoCaptureController(
                cameraConstraints = video,
                videoSource = videoSource,
            )

            // Runs for every captured camera frame. With no middlewares the frame is forwarded
            // unchanged; otherwise it goes through a bitmap round trip on the texture helper's
            // thread.
            videoSource.setVideoProcessor(object : VideoProcessor {
                private var _sink: VideoSink? = null

                override fun onCapturerStarted(success: Boolean) {}

                override fun onCapturerStopped() {}

                override fun onFrameCaptured(frame: VideoFrame?) {
                    var isSkippingFrame = false

                    // The capture controller must have a texture helper by the time frames arrive;
                    // the non-null assertion throws otherwise.
                    val videoTextureHelper = cameraCaptureController.textureHelper!!
                    if (DyteVideoMiddlewares.videoMiddlewares.isNotEmpty()) {
                        val rgbFrame = YuvFrame(frame!!, 0, frame.timestampNs)
                        val bitmap = rgbFrame.bitmap!!

                        // Records the real frame size so that DyteVideoFrame.toBitmap rebuilds a
                        // bitmap of the same size. For example, a 640x480 camera frame makes
                        // toBitmap produce 640x480 instead of the 1280x720 default.
                        DyteVideoFrame.FRAME_HEIGHT = bitmap.height
                        DyteVideoFrame.FRAME_WIDTH = bitmap.width

                        // Each middleware gets the previous one's output; a null result drops the frame
                        var dyteFrame: DyteVideoFrame? = DyteVideoFrame.fromBitmap(bitmap)
                        for (middleware in DyteVideoMiddlewares.videoMiddlewares) {
                            // Middlewares run in list order, each receiving the previous output;
                            // the first null result stops the chain and the frame is dropped.
                            dyteFrame = middleware.onVideoFrame(dyteFrame!!)
                            if (dyteFrame == null) break
                        }
                        // The conversion back to a VideoFrame makes GL calls, so it is posted to
                        // the handler of the texture helper, whose thread holds that GL context.
                        videoTextureHelper.handler.post {
                            if (dyteFrame == null) {
                                isSkippingFrame = true
                            } else {
                                videoFrame = bitmapToVideoFrame(
                                    dyteFrame!!.toBitmap(),
                                    frame.timestampNs,
                                    videoTextureHelper
                                )
                            }
                            if (!isSkippingFrame) {
                                _sink?.onFrame(videoFrame)
                                // This frame was created here by bitmapToVideoFrame, so it is
                                // released once the sink has received it.
                                videoFrame?.release()
                            }

                        }
                        // Returns so that the original camera frame is not also forwarded below.
                        return
                    }

                    // Only reached with no middlewares, where isSkippingFrame is still false, so
                    // the frame always goes to the sink.
                    videoFrame = frame

                    if (!isSkippingFrame) {
                        _sink?.onFrame(videoFrame)
                    }
                }

                // Called by the video source to attach or detach the downstream sink; a null sink
                // makes frames go nowhere.
                override fun setSink(sink: VideoSink?) {
                    _sink = sink
                }
            })

            val androidVideoTrack = WebRtc.peerConnectionFactory.createVideoTrack(
                /* id = */ UUID.randomUUID().toString(),
                /*source = */ videoSource,
            )
            videoStreamTrack = VideoStreamTrack(
                videoTrack = androidVideoTrack,
                videoCapturerController = cameraCaptureController
            )
        }

        // Audio is added to the stream before video, whichever tracks exist.
        val androidMediaStream = WebRtc.peerConnectionFactory.createLocalMediaStream(
            /* id = */ UUID.randomUUID().toString(),
        )
        val mediaStream = MediaStream(
            androidMediaStream
        )
        audioStreamTrack?.let {
            mediaStream.addTrack(it)
        }
        videoStreamTrack?.let {
            mediaStream.addTrack(it)
        }

        return mediaStream
    }

    private fun checkCameraPermission() {
        val granted =
            ContextCompat.checkSelfPermission(
                ApplicationContextHolder.context,
                Manifest.permission.CAMERA
            )
        // Only an explicit PERMISSION_DENIED result throws; any other result lets track creation
        // continue.
        if (granted == PackageManager.PERMISSION_DENIED) {
            throw CameraPermissionException()
        }
    }

    private fun checkRecordAudioPermission() {
        val granted =
            ContextCompat.checkSelfPermission(
                ApplicationContextHolder.context,
                Manifest.permission.RECORD_AUDIO
            )
        if (granted == PackageManager.PERMISSION_DENIED) {
            throw RecordAudioPermissionException()
        }
    }

    /**
     * Uploads the bitmap into a new GL texture, wraps it as an RGB TextureBuffer, and converts it
     * to I420. The converter and texture are then freed, so the returned frame holds only I420
     * data. It must be called on a thread with a current GL context.
     */
    fun bitmapToVideoFrame(
        bitmap: Bitmap,
        timeStamp: Long,
        textureHelper: SurfaceTextureHelper
    ): VideoFrame {
        val converter = YuvConverter()
        var textures: IntArray = intArrayOf(0)
        GLES20.glGenTextures(1, textures, 0)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0])

        val m = Matrix()
        // A horizontal mirror, applied as the texture transform of the buffer.
        m.setScale(-1f, 1f)

        val buffer = TextureBufferImpl(
            bitmap.width,
            bitmap.height,
            VideoFrame.TextureBuffer.Type.RGB,
            textures[0],
            m,
            textureHelper.handler,
            converter,
            null
        )
        // Nearest filtering is set on the bound texture before the pixels are uploaded.
        GLES20.glTexParameteri(
            GLES20.GL_TEXTURE_2D,
            GLES20.GL_TEXTURE_MIN_FILTER,
            GLES20.GL_NEAREST
        );
        GLES20.glTexParameteri(
            GLES20.GL_TEXTURE_2D,
            GLES20.GL_TEXTURE_MAG_FILTER,
            GLES20.GL_NEAREST
        );
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0)

        // toI420 reads the texture right away, which is why deleting the texture and releasing the
        // converter can follow directly.
        val opBuffer: VideoFrame.Buffer = buffer.toI420()
        converter.release()
        GLES20.glDeleteTextures(1, textures, 0)
        // The 180 is rotation metadata for consumers; the pixels in opBuffer are not rotated.
        return VideoFrame(opBuffer, 180, timeStamp)
    }

    // method to Cleanup
    override fun cleanupDisplay() {
        // Stops ScreenCaptureService through the application context.
        ApplicationContextHolder.context.stopService(
            Intent(
                ApplicationContextHolder.context,
                ScreenCaptureService::class.java
            )
        )
    }

    override fun initiateScreenShare(selfController: SelfController) {
        // A null intent does nothing. A non-null one is stored first, so getScreenShareMediaStream
        // can use it, and then sharing starts in a new coroutine so the callback returns without
        // waiting.
        showScreenCaptureSystemDialog(selfController) {
            it?.let { intent ->
                screenCaptureIntent = intent
            CoroutineScope(Dispatchers.Default).launch {
                // If sfuUtils is null, nothing is started.
                selfController.sfuUtils?.startShareScreen()
            }
            }
        }
    }

    override suspend fun terminateScreenShare(selfController: SelfController) {
        // The reason string passed to stopShareScreen is fixed.
        selfController.sfuUtils?.stopShareScreen("Stopped by user")
    }

    /**
     * Each call creates a new screencast source, capture controller and track from the same stored
     * intent.
     */
    override fun getScreenShareMediaStream(): MediaStream? {
        val intent = screenCaptureIntent ?: return null
        val mediaStream = MediaStream(
            androidMediaStream = WebRtc.peerConnectionFactory.createLocalMediaStream(
                UUID.randomUUID().toString()
            )
        )
        val videoSource = WebRtc.peerConnectionFactory.createVideoSource(
            /* isScreencast = */ true,
        )

        val screenCaptureController = ScreenVideoCaptureController(
            videoSource = videoSource,
            screenCaptureIntent = intent
        )

        val androidVideoTrack = WebRtc.peerConnectionFactory.createVideoTrack(
            /* id = */ UUID.randomUUID().toString(),
            /*source = */ videoSource,
        )
        val videoStreamTrack = VideoStreamTrack(
            videoTrack = androidVideoTrack,
            videoCapturerController = screenCaptureController
        )
        mediaStream.addTrack(videoStreamTrack)
        return mediaStream
    }

    private fun showScreenCaptureSystemDialog(
        selfController: SelfController,
        onIntentResult: (Intent?) -> Unit
    ) {
        // The callbacks are stored on the service and activity before the activity starts, so they
        // are in place when the result arrives.
        ScreenCaptureService.screenShareCallback = onIntentResult
        ScreenCaptureActivity.screenShareCallback = onIntentResult
        ScreenCaptureActivity.selfController = selfController
        val screenShareIntent =
            Intent(ApplicationContextHolder.context, ScreenCaptureActivity::class.java).apply {
                // NEW_TASK is required because the activity is started from the application
                // context, not from an Activity.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
        ApplicationContextHolder.context.startActivity(
            screenShareIntent
        )
    }

    override fun markScreenShareToStopAutomatically() {
        // Only delegates to the interface's default behaviour.
        super.markScreenShareToStopAutomatically()
    }

}

/** The Android implementation behind DyteUserMedia's companion. */
internal fun getUserMedia(): DyteUserMedia = DyteUserMediaImpl
