// Stand-in for Google's Android WebRTC (org.webrtc; no reachable registry serves it): the factory of sources, tracks and streams, and the codec factories.
package org.webrtc

import android.content.Context
import org.webrtc.audio.AudioDeviceModule

interface VideoEncoderFactory

interface VideoDecoderFactory

class DefaultVideoEncoderFactory(
    eglContext: EglBase.Context?,
    enableIntelVp8Encoder: Boolean,
    enableH264HighProfile: Boolean
) : VideoEncoderFactory

class DefaultVideoDecoderFactory(eglContext: EglBase.Context?) : VideoDecoderFactory

class PeerConnectionFactory private constructor() {
    class Options

    class Builder internal constructor() {
        /**
         * These setters ignore their arguments; the factory built uses none of them.
         */
        fun setOptions(options: Options?) = this
        fun setAudioDeviceModule(audioDeviceModule: AudioDeviceModule) = this
        fun setVideoEncoderFactory(encoderFactory: VideoEncoderFactory) = this
        fun setVideoDecoderFactory(decoderFactory: VideoDecoderFactory) = this
        fun createPeerConnectionFactory() = PeerConnectionFactory()
    }

    class InitializationOptions private constructor(val nativeLibraryName: String) {
        class Builder internal constructor(private val context: Context) {
            private var nativeLibraryName = "jingle_peerconnection_so"

            fun setNativeLibraryName(name: String) = apply { nativeLibraryName = name }

            fun createInitializationOptions() = InitializationOptions(nativeLibraryName)
        }

        companion object {
            @JvmStatic
            fun builder(context: Context) = Builder(context)
        }
    }

    fun createAudioSource(constraints: MediaConstraints?) = AudioSource()

    fun createAudioTrack(id: String, source: AudioSource?) = AudioTrack(id)

    fun createVideoSource(isScreencast: Boolean) = VideoSource(isScreencast)

    fun createVideoTrack(id: String, source: VideoSource?) = VideoTrack(id, source)

    fun createLocalMediaStream(label: String) = MediaStream(label)

    companion object {
        @JvmStatic
        fun builder() = Builder()

        // Loads nothing here; WebRTC's call loads the named native library and must come before
        // any factory is built.
        @JvmStatic
        fun initialize(options: InitializationOptions) {
        }
    }
}
