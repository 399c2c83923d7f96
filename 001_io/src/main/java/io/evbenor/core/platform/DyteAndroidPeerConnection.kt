/*
 * Lazily builds the WebRTC objects an Android client needs to capture local audio and video. The
 * first createAudioTrack or createVideoTrack creates one PeerConnectionFactory, which both media
 * paths then share. Each track request first checks the permission controller and then the preset
 * controller, and returns null if either refuses. Otherwise it reuses or builds a source, plus a
 * camera capturer for video. WebRTC device and camera callbacks are logged and re-emitted as
 * events through the controller container. dispose and onCameraClosed drop the cached objects, so
 * the next track request rebuilds them, while stopVideo and resumeVideo only toggle the cached
 * preview track.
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
import org.webrtc.DefaultVideoDecoderFactory
import org.webrtc.DefaultVideoEncoderFactory
import org.webrtc.EglBase
import org.webrtc.MediaConstraints
import org.webrtc.PeerConnectionFactory
import org.webrtc.SurfaceTextureHelper
import org.webrtc.VideoSource
import org.webrtc.VideoTrack
import org.webrtc.audio.AudioDeviceModule
import org.webrtc.audio.JavaAudioDeviceModule

/**
 * Every controller (logger, permission, preset, event) is fetched from utilsProvider at call time
 * rather than held in fields.
 */
class DyteAndroidPeerConnection(private val utilsProvider: IDytePlatformUtilsProvider) :

    IDytePeerConnectionUtils {
    /**
     * Created by whichever of createAudioSource or createVideoSource runs first while it is null.
     * Both sources come from this one instance.
     */
    private var mPeerConnectionFactory: PeerConnectionFactory? = null
    private var mAudioSource: AudioSource? = null
    private var mVideoSource: VideoSource? = null
    private var mCamCapture: CameraVideoCapturer? = null
    /**
     * One EGL base, created with the object. It is shared by the encoder and decoder factories and
     * by the capture thread's texture helper, so textures can move between them.
     */
    private var eglBase: EglBase = EglBase.create()
    /**
     * The video track returned by createVideoTrack. It is rebuilt only when a new video source is
     * created.
     */
    private var selfPreviewTrack: VideoTrack? = null


    override fun switchCamera() {
        utilsProvider.getControllerContainer().loggerController.traceLog("DyteAndroidPeerConnection - switchCamera ")
        // requireNotNull throws IllegalArgumentException if no capturer exists, which is the case
        // before the first video track or after dispose or onCameraClosed. Passing null means no
        // completion handler is notified.
        requireNotNull(mCamCapture).switchCamera(null)
    }

    override fun createAudioTrack(id: String): Any? {

        utilsProvider.platformUtils
            .printThread("DyteMobileClient | DyteAndroidPeerConnection createAudioTrack ")
        utilsProvider.getControllerContainer().loggerController.traceLog("DyteAndroidPeerConnection - createAudioTrack ")
        // Permission is checked before the preset, and either failure returns null before any
        // factory, device module or source is created.
        if (!utilsProvider.getControllerContainer().permissionController.isPermissionGrated(
                PermissionType.MICROPHONE
            )
        ) {
            return null
        }

        if (!utilsProvider.getControllerContainer().presetController.canPublishAudio()) {
            return null
        }

        // The audio source is built once and then reused. createAudioSource also creates the
        // factory when it is missing, which is what makes the requireNotNull below hold.
        if (mAudioSource == null)
            createAudioSource(utilsProvider.platformUtils.getAndroidApplicationContext() as Application)
        // Unlike video, every call creates a new AudioTrack with the given id, and all of them are
        // fed by the same source.
        return requireNotNull(mPeerConnectionFactory).createAudioTrack(id, mAudioSource)
        
    }


    override fun createVideoTrack(id: String): Any? {
        utilsProvider.getControllerContainer().loggerController.traceLog("DyteAndroidPeerConnection createVideoTrack")

        if (!utilsProvider.getControllerContainer().permissionController.isPermissionGrated(
                PermissionType.CAMERA
            )
        ) {
            return null
        }

        if (!utilsProvider.getControllerContainer().presetController.canPublishVideo()) {
            return null
        }


        // The source is missing on the first call and after dispose or onCameraClosed. Building a
        // new one starts capture, and the old preview track is cleared because it belonged to the
        // previous source.
        if (mVideoSource == null) {
            createVideoSource(utilsProvider.platformUtils.getAndroidApplicationContext() as Application)
            selfPreviewTrack = null
        }
        // The preview track is cached per video source. Later calls on the same source return the
        // same track whatever id they pass, so only the first id for that source is used.
        if (selfPreviewTrack==null){
           selfPreviewTrack = requireNotNull(mPeerConnectionFactory).createVideoTrack(id, mVideoSource)
        }

        // The VideoTrack is returned typed as Any, so callers must cast it.
        return requireNotNull(selfPreviewTrack)
    }

    override fun createVideoView(id: String): Any {
        return 1
    }

    /**
     * Used both when building the codec factories and by the SurfaceTextureHelper in
     * createVideoSource.
     */
    override fun getEglContext(): EglBase.Context {
        return eglBase.eglBaseContext
    }

    override fun releaseEglContext() {
    }

    /**
     * Teardown order is capturer, then video source, then audio source. Each step catches its own
     * exception, so one failure doesn't stop the rest. The factory reference is only dropped here,
     * not disposed. selfPreviewTrack isn't cleared here; a later createVideoTrack replaces it when
     * it builds a new source.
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


        if (mPeerConnectionFactory != null) {
            mPeerConnectionFactory = null
        }
        releaseEglContext()

    }

    /**
     * Only drops the references; the capturer and source are not disposed. The next
     * createVideoTrack builds new ones, along with a new preview track.
     */
    override fun onCameraClosed() {
        mCamCapture = null
        mVideoSource = null
    }

    override fun stopVideo() {
        // Only disables the cached track, and the capturer keeps running. If no video track has
        // been created yet, this does nothing.
        selfPreviewTrack?.setEnabled(false)
    }

    override fun resumeVideo() {
        selfPreviewTrack?.setEnabled(true)
    }

    /**
     * Passing null to setOptions keeps the library's default factory options.
     * PeerConnectionFactory.initialize runs every time a factory is built, always before
     * createPeerConnectionFactory.
     */
    private fun createPeerConnectionFactory(context: Context) {
        utilsProvider.getControllerContainer().loggerController.traceLog("create peer connection factory")

        val builder = PeerConnectionFactory.builder()

        builder.setOptions(null)

        val adm = createJavaAudioDevice(context)

        // The two true flags enable the Intel VP8 encoder and H.264 High Profile in WebRTC's
        // default encoder factory.
        val encoderFactory =
            DefaultVideoEncoderFactory(getEglContext(), true, true)

        val decoderFactory = DefaultVideoDecoderFactory(getEglContext())

        // Initialization uses the provider's application context rather than the context
        // parameter, and loads the native library named here.
        val peerConnectionFactoryOpptionsBuilder = PeerConnectionFactory.InitializationOptions
            .builder(utilsProvider.platformUtils.getAndroidApplicationContext() as Application)
            .setNativeLibraryName("mediasoupclient_so")
            .createInitializationOptions()

        PeerConnectionFactory.initialize(peerConnectionFactoryOpptionsBuilder)

        // Attaches the audio device module built with error callbacks, so microphone and playback
        // failures reach the event controller.
        mPeerConnectionFactory = builder.setAudioDeviceModule(adm)
            .setVideoEncoderFactory(encoderFactory)
            .setVideoDecoderFactory(decoderFactory)
            .createPeerConnectionFactory()
    }


    /**
     * Recording and playback errors map onto the same three microphone events: init to
     * OnMicrophoneInitError, start to OnMicrophoneStartError, and runtime to OnMicrophoneError.
     * Only the message is forwarded, and the start error code is dropped. A playback failure
     * therefore surfaces as a microphone event.
     */
    private fun createJavaAudioDevice(appContext: Context): AudioDeviceModule {
        utilsProvider.getControllerContainer().loggerController.traceLog("create java audio device")

        val audioRecordErrorCallback = object : JavaAudioDeviceModule.AudioRecordErrorCallback {
            override fun onWebRtcAudioRecordInitError(errorMessage: String) {
                utilsProvider.getControllerContainer().loggerController.traceError("web rtc audio record init error " + errorMessage)
                utilsProvider.getControllerContainer().eventController.triggerEvent(DyteEventType.OnMicrophoneInitError(errorMessage))
            }

            override fun onWebRtcAudioRecordStartError(
                errorCode: JavaAudioDeviceModule.AudioRecordStartErrorCode,
                errorMessage: String
            ) {
                utilsProvider.getControllerContainer().loggerController.traceError("web rtc audio record start error " + errorMessage)
                utilsProvider.getControllerContainer().eventController.triggerEvent(
                    DyteEventType.OnMicrophoneStartError(errorMessage)
                )
            }

            override fun onWebRtcAudioRecordError(errorMessage: String) {
                utilsProvider.getControllerContainer().loggerController.traceError("web rtc audio record error " + errorMessage)
                utilsProvider.getControllerContainer().eventController.triggerEvent(DyteEventType.OnMicrophoneError(errorMessage))
            }
        }

        val audioTrackErrorCallback = object : JavaAudioDeviceModule.AudioTrackErrorCallback {
            override fun onWebRtcAudioTrackInitError(errorMessage: String) {
                utilsProvider.getControllerContainer().loggerController.traceError("web rtc audio track init error " + errorMessage)
                utilsProvider.getControllerContainer().eventController.triggerEvent(DyteEventType.OnMicrophoneInitError(errorMessage))
            }

            override fun onWebRtcAudioTrackStartError(
                errorCode: JavaAudioDeviceModule.AudioTrackStartErrorCode,
                errorMessage: String
            ) {
                utilsProvider.getControllerContainer().loggerController.traceError("web rtc audio track start error " + errorMessage)
                utilsProvider.getControllerContainer().eventController.triggerEvent(
                    DyteEventType.OnMicrophoneStartError(errorMessage)
                )
            }

            override fun onWebRtcAudioTrackError(errorMessage: String) {
                utilsProvider.getControllerContainer().loggerController.traceError("web rtc audio track error " + errorMessage)
                utilsProvider.getControllerContainer().eventController.triggerEvent(DyteEventType.OnMicrophoneError(errorMessage))
            }
        }


        return JavaAudioDeviceModule.builder(appContext)
            .setAudioRecordErrorCallback(audioRecordErrorCallback)
            .setAudioTrackErrorCallback(audioTrackErrorCallback)
            .createAudioDeviceModule()


    }

    private fun createAudioSource(context: Context) {
        utilsProvider.getControllerContainer().loggerController.traceLog("DyteAndroidPeerConnection - createAudioSource ")
        if (mPeerConnectionFactory == null) createPeerConnectionFactory(context)
        // The !! relies on createPeerConnectionFactory having set the factory just above. Empty
        // MediaConstraints request the default audio processing.
        mAudioSource = mPeerConnectionFactory!!.createAudioSource(MediaConstraints())
    }


    private fun createCamCapture(context: Context) {
        utilsProvider.getControllerContainer().loggerController.traceLog("createCamCapture start")

        // Camera2 is used when the device supports it, and Camera1 otherwise.
        val cameraEnumerator: CameraEnumerator =
            if (Camera2Enumerator.isSupported(context)) {
                utilsProvider.getControllerContainer().loggerController.traceLog("createCamCapture camera 2 enumerator")
                Camera2Enumerator(context)
            } else {
                utilsProvider.getControllerContainer().loggerController.traceLog("createCamCapture camera 1 enumerator")
                Camera1Enumerator()
            }

        val deviceNames = cameraEnumerator.deviceNames

        // The last enumerated device is taken, so which camera opens depends on the enumerator's
        // ordering. If deviceNames is empty, last() throws NoSuchElementException.
        mCamCapture =
            cameraEnumerator.createCapturer(deviceNames.last(), object : CameraVideoCapturer.CameraEventsHandler {
                override fun onCameraError(s: String) {
                    utilsProvider.getControllerContainer().loggerController.traceError("camera error " + s)
                    utilsProvider.getControllerContainer().eventController.triggerEvent(DyteEventType.OnCameraError(s))
                }

                override fun onCameraDisconnected() {
                    utilsProvider.getControllerContainer().loggerController.traceLog("on camera disconnected")
                    utilsProvider.getControllerContainer().eventController.triggerEvent(DyteEventType.OnCameraDisconnected)
                }

                override fun onCameraFreezed(s: String) {
                    utilsProvider.getControllerContainer().loggerController.traceLog("on camera freezed")
                    utilsProvider.getControllerContainer().eventController.triggerEvent(DyteEventType.OnCameraFreezed(s))
                }

                override fun onCameraOpening(s: String) {
                    utilsProvider.getControllerContainer().loggerController.traceLog("on camera opening " + s)
                    utilsProvider.getControllerContainer().eventController.triggerEvent(DyteEventType.OnCameraOpening(s))
                }

                override fun onFirstFrameAvailable() {
                    utilsProvider.getControllerContainer().loggerController.traceLog("on first frame available")
                    utilsProvider.getControllerContainer().eventController.triggerEvent(DyteEventType.OnFirstFrameAvailable)
                }

                // This is the capturer's own close callback. It only emits OnCameraClosed and does
                // not call this class's onCameraClosed, so the cached references stay until
                // someone else calls it.
                override fun onCameraClosed() {
                    utilsProvider.getControllerContainer().loggerController.traceLog("on camera closed")
                    utilsProvider.getControllerContainer().eventController.triggerEvent(DyteEventType.OnCameraClosed)
                }
            })

        // createCapturer can return null, and this only logs. createVideoSource then reaches
        // mCamCapture!!, which throws NullPointerException.
        if (mCamCapture == null)
            utilsProvider.getControllerContainer().loggerController.traceError("can not create mCamCapture")
    }

    private fun createVideoSource(context: Context) {
        utilsProvider.getControllerContainer().loggerController.traceLog("createVideoSource start")

        if (mPeerConnectionFactory == null) {
            createPeerConnectionFactory(context)
        }

        // An existing capturer is reused. After onCameraClosed or dispose it is null, so a fresh
        // one is enumerated and created.
        if (mCamCapture == null)
            createCamCapture(context)

        // Passing false marks the source as camera video rather than a screencast.
        mVideoSource = mPeerConnectionFactory!!.createVideoSource(false)

        // The helper runs its own thread named CaptureThread on the shared EGL context. It is not
        // kept in a field.
        val surfaceTextureHelper = SurfaceTextureHelper.create(
            "CaptureThread", getEglContext()
        )

        // Routes captured frames into the new source's capturerObserver. initialize must come
        // before startCapture.
        mCamCapture!!.initialize(
            surfaceTextureHelper,
            context,
            mVideoSource?.capturerObserver
        )
        // Requests 640x480 at 24 fps, and the capturer may choose the nearest format the camera
        // supports. Capture starts here, as soon as the source is built, before any track exists.
        mCamCapture!!.startCapture(640, 480, 24)

        utilsProvider.getControllerContainer().loggerController.traceLog("createVideoSource end")
    }


}
