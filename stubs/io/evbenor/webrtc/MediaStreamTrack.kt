// Stand-in for the maker's WebRTC wrapper io.evbenor.webrtc (no registry serves it): tracks wrapping org.webrtc tracks. A track keeps its enabled
// state (on the wrapped track) and reads Ended once stopped.
package io.evbenor.webrtc

import org.webrtc.AudioSource
import org.webrtc.AudioTrack
import org.webrtc.VideoSink
import org.webrtc.VideoTrack

enum class MediaStreamTrackKind { Audio, Video }

sealed interface MediaStreamTrackState {
    data object Live : MediaStreamTrackState
    data object Ended : MediaStreamTrackState
}

abstract class MediaStreamTrack internal constructor(val android: org.webrtc.MediaStreamTrack) {
    val id: String get() = android.id()
    abstract val kind: MediaStreamTrackKind

    var enabled: Boolean
        get() = android.enabled()
        set(value) {
            android.setEnabled(value)
        }

    var readyState: MediaStreamTrackState = MediaStreamTrackState.Live
        private set

    open fun stop() {
        if (readyState == MediaStreamTrackState.Ended) return
        readyState = MediaStreamTrackState.Ended
        android.dispose()
    }
}

class AudioStreamTrack(val audioTrack: AudioTrack, private val audioSource: AudioSource? = null) :
    MediaStreamTrack(audioTrack) {
    override val kind = MediaStreamTrackKind.Audio

    override fun stop() {
        super.stop()
        audioSource?.dispose()
    }
}

/** Starts its capture controller on creation and stops it on stop. */
class VideoStreamTrack(
    val videoTrack: VideoTrack,
    private val videoCapturerController: VideoCaptureController? = null
) : MediaStreamTrack(videoTrack) {
    override val kind = MediaStreamTrackKind.Video

    init {
        videoCapturerController?.startCapture()
    }

    suspend fun switchCamera() {
        (videoCapturerController as? CameraVideoCaptureController)?.switchCamera()
    }

    fun addSink(sink: VideoSink) = videoTrack.addSink(sink)

    fun removeSink(sink: VideoSink) = videoTrack.removeSink(sink)

    override fun stop() {
        super.stop()
        videoCapturerController?.stopCapture()
    }
}
