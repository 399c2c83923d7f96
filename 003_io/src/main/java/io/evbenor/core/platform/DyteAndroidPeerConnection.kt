/*
 * Builds and owns the WebRTC media stack for the local participant: one peer connection factory, a
 * microphone audio source, a camera capturer feeding a video source, and a shared EGL context.
 * Track requests first check the microphone or camera permission and the preset's publish rights.
 * They then create the factory and sources lazily, so whichever of createAudioTrack or
 * createVideoTrack succeeds first also builds the factory. Camera, recording and playback errors
 * reported by WebRTC are logged and raised through the event controller. dispose tears everything
 * down, while onCameraClosed only drops the camera-side references so the next video request
 * rebuilds them.
 */
package io.evbenor.core.platform

import android.app.Application
import android.content.Context
import io.evbenor.core.controllers.DyteEventType
import io.evbenor.core.controllers.PermissionType
import org.webrtc.AudioSource
import org.webrtc.Camera1Enumerator
import org.webrtc.Camera2Enumerator
import org.webrtc.CameraEnumerator
import org.webrtc.CameraVideoCapturer
import org.webrtc.CameraVideoCapturer.CameraEventsHandler
import org.webrtc.DefaultVideoDecoderFactory
import org.webrtc.DefaultVideoEncoderFactory
import org.webrtc.EglBase
import org.webrtc.MediaConstraints
import org.webrtc.PeerConnectionFactory
import org.webrtc.PeerConnectionFactory.InitializationOptions
import org.webrtc.SurfaceTextureHelper
import org.webrtc.VideoDecoderFactory
import org.webrtc.VideoEncoderFactory
import org.webrtc.VideoSource
import org.webrtc.VideoTrack
import org.webrtc.audio.AudioDeviceModule
import org.webrtc.audio.JavaAudioDeviceModule
import org.webrtc.audio.JavaAudioDeviceModule.AudioRecordErrorCallback
import org.webrtc.audio.JavaAudioDeviceModule.AudioRecordStartErrorCode
import org.webrtc.audio.JavaAudioDeviceModule.AudioTrackErrorCallback
import org.webrtc.audio.JavaAudioDeviceModule.AudioTrackStartErrorCode

class DyteAndroidPeerConnection(private val utilsProvider: IDytePlatformUtilsProvider): IDytePeerConnectionUtils {

    /**
     * Null until the first audio or video source is needed, and set back to null by dispose.
     */
    private var mPeerConnectionFactory: PeerConnectionFactory? = null
    private var mAudioSource: AudioSource? = null
    private var mVideoSource: VideoSource? = null
    /**
     * Built by createCamCapture and reused across video sources; switchCamera, stopVideo and
     * resumeVideo all act on it.
     */
    private var mCamCapture: CameraVideoCapturer? = null
    /**
     * Created with the object and shared by the encoder and decoder factories and the capture
     * texture helper.
     */
    private var eglBase: EglBase = EglBase.create()
    private var selfPreviewTrack: VideoTrack? = null

    override fun switchCamera() {
        utilsProvider.controllerContainer.loggerController.traceLog("DyteAndroidPeerConnection - switchCamera ")
        // requireNotNull throws IllegalArgumentException when no capturer exists, that is, before
        // a video track was made or after onCameraClosed or dispose. The null handler means no
        // callback reports how the switch turned out.
        requireNotNull(mCamCapture).switchCamera(null)
    }

    override fun createAudioTrack(id: String): Any? {
        // The permission is checked before the preset; if either check fails, null is returned and
        // nothing is built, not even the factory.
        if(!utilsProvider.controllerContainer.permissionController.isPermissionGrated(PermissionType.MICROPHONE)){
            println("DyteMobileClient | DyteAndroidPeerConnection createVideoTrack no audio permission")
            return null
        }
        if(!utilsProvider.controllerContainer.presetController.canPublishAudio()){
            println("DyteMobileClient | cant produce audio")
            return null
        }

        // The audio source is made once and shared, and each call builds a new track with the
        // given id on that same source.
        if (mAudioSource == null) {
            createAudioSource(
                    utilsProvider.platformUtils.androidApplicationContext as Application
            )
        }
        return requireNotNull(mPeerConnectionFactory).createAudioTrack(
                id,
                mAudioSource)
    }

    override fun createVideoTrack(id: String): Any? {
        if(!utilsProvider.controllerContainer.permissionController.isPermissionGrated(PermissionType.CAMERA)){
            println("DyteMobileClient | DyteAndroidPeerConnection createVideoTrack no camera permission")
            return null
        }
        if(!utilsProvider.controllerContainer.presetController.canPublishVideo()){
            println("DyteMobileClient | cant produce video")
            return null
        }
        // Building the video source also starts capture at 640x480 and 24 fps, so the camera runs
        // from the first call that passes both checks.
        if (mVideoSource == null) {
            createVideoSource(
                    utilsProvider.platformUtils.androidApplicationContext as Application
            )
        }

        // The track is created once per video source. Later calls return the same track even when
        // they pass a different id.
        if(selfPreviewTrack == null) {
            selfPreviewTrack = requireNotNull(mPeerConnectionFactory).createVideoTrack(
                    id,
                    mVideoSource
            )
        }

        return requireNotNull(selfPreviewTrack)
    }


    override fun getEglContext(): EglBase.Context {
        return eglBase.eglBaseContext
    }

    /**
     * Resources are released from the producer down: the capturer feeds the video source, and both
     * sources were made by the factory.
     */
    override fun dispose() {
        if (mCamCapture != null) {
            try {
                mCamCapture?.stopCapture()
                mCamCapture?.dispose()
                mCamCapture = null
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        if (mVideoSource != null) {
            try {
                mVideoSource?.dispose()
                mVideoSource = null

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        if (mAudioSource != null) {
            try {
                mAudioSource?.dispose()
                mAudioSource = null

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // Unlike the steps above, the factory's dispose is not wrapped, so an exception here
        // propagates and skips the EGL release.
        if (mPeerConnectionFactory != null) {
            mPeerConnectionFactory?.dispose()
            mPeerConnectionFactory = null
        }
        eglBase.release()
    }

    /**
     * These references are dropped without disposing them, so the next createVideoTrack builds a
     * new capturer, source and track.
     */
    override fun onCameraClosed() {
        // Until a new video track is created, stopVideo and resumeVideo do nothing and
        // switchCamera throws.
        mCamCapture = null
        mVideoSource = null
        selfPreviewTrack = null
    }

    override fun stopVideo() {
        // This does nothing when no capturer exists.
        mCamCapture?.stopCapture()
    }

    override fun resumeVideo() {
        // This restarts at 640x480 and 30 fps, while the first start in createVideoSource uses 24
        // fps.
        mCamCapture?.startCapture(640, 480, 30)
    }

    private fun createPeerConnectionFactory(appContext: Context) {
        utilsProvider.controllerContainer.loggerController.traceLog("create peer connection factory")
        val builder = PeerConnectionFactory.builder()

        // No options are passed, so the factory's defaults apply.
        builder.setOptions(null)
        val adm = createJavaAudioDevice(appContext)
        // The two flags enable the Intel VP8 encoder and H.264 high profile. Both codec factories
        // get the shared EGL context so they can use hardware codecs.
        val encoderFactory: VideoEncoderFactory = DefaultVideoEncoderFactory(getEglContext(), true, true)

        val decoderFactory: VideoDecoderFactory = DefaultVideoDecoderFactory(getEglContext())
        // Initialization loads the named native library and must run before
        // createPeerConnectionFactory. It uses the platform's application context, not the
        // appContext argument.
        val peerConnectionFactoryOpptionsBuilder = InitializationOptions.builder(utilsProvider.platformUtils.androidApplicationContext as Application)
            .setNativeLibraryName("mediasoupclient_so")
            .createInitializationOptions()
        PeerConnectionFactory.initialize(
            peerConnectionFactoryOpptionsBuilder
        )
        mPeerConnectionFactory = builder.setAudioDeviceModule(adm)
            .setVideoEncoderFactory(encoderFactory)
            .setVideoDecoderFactory(decoderFactory)
            .createPeerConnectionFactory()
    }

    /**
     * Recording errors and playback (audio track) errors map onto the same three microphone
     * events: init, start and runtime error. A playback failure therefore surfaces as a microphone
     * event, and only the message is forwarded, never the start error code.
     */
    private fun createJavaAudioDevice(appContext: Context): AudioDeviceModule {
        utilsProvider.controllerContainer.loggerController.traceLog("create java audio device")
        // Set audio record error callbacks.
        val audioRecordErrorCallback = object : AudioRecordErrorCallback {
            override fun onWebRtcAudioRecordInitError(errorMessage: String) {
                utilsProvider.controllerContainer.loggerController.traceError("web rtc audio record init error $errorMessage")
                utilsProvider.controllerContainer.eventController.triggerEvent(DyteEventType.OnMicrophoneInitError(errorMessage))

            }

            override fun onWebRtcAudioRecordStartError(
                errorCode: AudioRecordStartErrorCode,
                errorMessage: String
            ) {
                utilsProvider.controllerContainer.loggerController.traceError("web rtc audio record start error $errorMessage")
                utilsProvider.controllerContainer.eventController.triggerEvent(DyteEventType.OnMicrophoneStartError(errorMessage))

            }

            override fun onWebRtcAudioRecordError(errorMessage: String) {
                utilsProvider.controllerContainer.loggerController.traceError("web rtc audio record error $errorMessage")
                utilsProvider.controllerContainer.eventController.triggerEvent(DyteEventType.OnMicrophoneError(errorMessage))
            }
        }

        // Set audio track error callbacks.
        val audioTrackErrorCallback = object : AudioTrackErrorCallback {
            override fun onWebRtcAudioTrackInitError(errorMessage: String) {
                utilsProvider.controllerContainer.loggerController.traceError("web rtc audio track init error $errorMessage")
                utilsProvider.controllerContainer.eventController.triggerEvent(DyteEventType.OnMicrophoneInitError(errorMessage))
            }

            override fun onWebRtcAudioTrackStartError(
                errorCode: AudioTrackStartErrorCode,
                errorMessage: String
            ) {
                utilsProvider.controllerContainer.loggerController.traceError("web rtc audio track start error $errorMessage")
                utilsProvider.controllerContainer.eventController.triggerEvent(DyteEventType.OnMicrophoneStartError(errorMessage))
            }

            override fun onWebRtcAudioTrackError(errorMessage: String) {
                utilsProvider.controllerContainer.loggerController.traceError("web rtc audio track error $errorMessage")
                utilsProvider.controllerContainer.eventController.triggerEvent(DyteEventType.OnMicrophoneError(errorMessage))
            }
        }

        return JavaAudioDeviceModule.builder(appContext)
            .setAudioRecordErrorCallback(audioRecordErrorCallback)
            .setAudioTrackErrorCallback(audioTrackErrorCallback)
            .createAudioDeviceModule()
    }

    private fun createAudioSource(context: Context) {
        if (mPeerConnectionFactory == null) {
            createPeerConnectionFactory(context)
        }
        // The !! holds because the check above creates the factory when it is missing.
        mAudioSource = mPeerConnectionFactory!!.createAudioSource(MediaConstraints())
    }

    private fun createCamCapture(context: Context) {
        utilsProvider.controllerContainer.loggerController.traceLog("createCamCapture start")

        val cameraEnumerator: CameraEnumerator
        // Camera2 is used when the device supports it; otherwise the older Camera1 enumerator is
        // used.
        if (Camera2Enumerator.isSupported(context)) {
            println()
            utilsProvider.controllerContainer.loggerController.traceLog("createCamCapture camera 2 enumerator")
            cameraEnumerator = Camera2Enumerator(context)
        } else {
            utilsProvider.controllerContainer.loggerController.traceLog("createCamCapture camera 1 enumerator")
            cameraEnumerator = Camera1Enumerator()
        }
        // last() takes the final reported device name and throws NoSuchElementException when the
        // enumerator reports no cameras.
        val devices = cameraEnumerator.deviceNames
        mCamCapture = cameraEnumerator.createCapturer(
            devices.last(),
            object : CameraEventsHandler {
                override fun onCameraError(s: String) {
                    utilsProvider.controllerContainer.loggerController.traceError("camera error $s")
                    utilsProvider.controllerContainer.eventController.triggerEvent(DyteEventType.OnCameraError(s))
                }

                override fun onCameraDisconnected() {
                    utilsProvider.controllerContainer.loggerController.traceLog("on camera disconnected")
                    utilsProvider.controllerContainer.eventController.triggerEvent(DyteEventType.OnCameraDisconnected)
                }

                override fun onCameraFreezed(s: String) {
                    utilsProvider.controllerContainer.loggerController.traceLog("on camera freezed")
                    utilsProvider.controllerContainer.eventController.triggerEvent(DyteEventType.OnCameraFreezed(s))
                }

                override fun onCameraOpening(s: String) {
                    utilsProvider.controllerContainer.loggerController.traceLog("on camera opening $s")
                    utilsProvider.controllerContainer.eventController.triggerEvent(DyteEventType.OnCameraOpening(s))
                }

                override fun onFirstFrameAvailable() {
                    utilsProvider.controllerContainer.loggerController.traceLog("on first frame available")
                    utilsProvider.controllerContainer.eventController.triggerEvent(DyteEventType.OnFirstFrameAvailable)
                }

                override fun onCameraClosed() {
                    utilsProvider.controllerContainer.loggerController.traceLog("on camera closed")
                    utilsProvider.controllerContainer.eventController.triggerEvent(DyteEventType.OnCameraClosed)
                }
            }
        )
        // createCapturer can return null; this only logs, and the !! in createVideoSource then
        // throws.
        if (mCamCapture == null) {
            utilsProvider.controllerContainer.loggerController.traceError("can not create mCamCapture")
        }
    }

    private fun createVideoSource(context: Context) {
        utilsProvider.controllerContainer.loggerController.traceLog("createVideoSource start")
        if (mPeerConnectionFactory == null) {
            createPeerConnectionFactory(context)
        }
        // An existing capturer is kept, so after switchCamera the same device choice carries over
        // to a rebuilt source.
        if (mCamCapture == null) {
            createCamCapture(context)
        }
        // false marks the source as camera content rather than a screencast.
        mVideoSource = mPeerConnectionFactory!!.createVideoSource(false)

        // The helper runs capture on a thread named "CaptureThread" that shares the EGL context.
        // initialize must come before startCapture because it wires frames into the source's
        // capturer observer.
        val surfaceTextureHelper = SurfaceTextureHelper.create("CaptureThread", getEglContext())
        mCamCapture!!.initialize(surfaceTextureHelper, context, mVideoSource?.capturerObserver)
        mCamCapture!!.startCapture(640, 480, 24)
        utilsProvider.controllerContainer.loggerController.traceLog("createVideoSource end")
    }

    override fun releaseEglContext() {
        // The released context is replaced right away so that later getEglContext calls return a
        // live one.
        eglBase.release()
        eglBase = EglBase.create()
    }

    override fun createVideoView(id: String): Any {
        // No view is created here; a placeholder value is returned
       return 1
    }
}
