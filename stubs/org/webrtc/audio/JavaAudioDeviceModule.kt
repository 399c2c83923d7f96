// Stand-in for Google's Android WebRTC (org.webrtc; no reachable registry serves it): the audio device module; it keeps its error callbacks and
// opens no device.
package org.webrtc.audio

import android.content.Context

interface AudioDeviceModule

class JavaAudioDeviceModule private constructor(
    val audioRecordErrorCallback: AudioRecordErrorCallback?,
    val audioTrackErrorCallback: AudioTrackErrorCallback?
) : AudioDeviceModule {
    enum class AudioRecordStartErrorCode { AUDIO_RECORD_START_EXCEPTION, AUDIO_RECORD_START_STATE_MISMATCH }

    enum class AudioTrackStartErrorCode { AUDIO_TRACK_START_EXCEPTION, AUDIO_TRACK_START_STATE_MISMATCH }

    interface AudioRecordErrorCallback {
        fun onWebRtcAudioRecordInitError(errorMessage: String)
        fun onWebRtcAudioRecordStartError(errorCode: AudioRecordStartErrorCode, errorMessage: String)
        fun onWebRtcAudioRecordError(errorMessage: String)
    }

    interface AudioTrackErrorCallback {
        fun onWebRtcAudioTrackInitError(errorMessage: String)
        fun onWebRtcAudioTrackStartError(errorCode: AudioTrackStartErrorCode, errorMessage: String)
        fun onWebRtcAudioTrackError(errorMessage: String)
    }

    class Builder internal constructor(private val context: Context) {
        private var recordErrorCallback: AudioRecordErrorCallback? = null
        private var trackErrorCallback: AudioTrackErrorCallback? = null

        fun setAudioRecordErrorCallback(callback: AudioRecordErrorCallback) = apply { recordErrorCallback = callback }

        fun setAudioTrackErrorCallback(callback: AudioTrackErrorCallback) = apply { trackErrorCallback = callback }

        /**
         * The module opens no device, so neither error callback is ever called; WebRTC's module
         * reports audio recording and playback failures through them.
         */
        fun createAudioDeviceModule(): AudioDeviceModule = JavaAudioDeviceModule(recordErrorCallback, trackErrorCallback)
    }

    companion object {
        @JvmStatic
        fun builder(context: Context) = Builder(context)
    }
}
