// Stand-in for Google's Android WebRTC (org.webrtc; no reachable registry serves it): tracks that keep their enabled state and sinks; no media flows.
package org.webrtc

open class MediaStreamTrack internal constructor(private val id: String, private val kind: String) {
    private var enabled = true
    var disposed = false
        private set

    fun id(): String = id

    fun kind(): String = kind

    fun enabled(): Boolean = enabled

    /**
     * Succeeds even after dispose, where WebRTC's track throws.
     */
    fun setEnabled(enable: Boolean): Boolean {
        enabled = enable
        return true
    }

    fun dispose() {
        disposed = true
    }
}

class AudioTrack internal constructor(id: String) : MediaStreamTrack(id, "audio")

/** Frames from its source reach its sinks while it is enabled. */
class VideoTrack internal constructor(id: String, source: VideoSource?) : MediaStreamTrack(id, "video") {
    private val _sinks = mutableListOf<VideoSink>()
    val sinks: List<VideoSink> get() = _sinks

    init {
        source?.tracks?.add(this)
    }

    fun addSink(sink: VideoSink) {
        if (sink !in _sinks) _sinks += sink
    }

    fun removeSink(sink: VideoSink) {
        _sinks -= sink
    }

    internal fun deliver(frame: io.webrtc.VideoFrame?) {
        // Disabled, it passes nothing; WebRTC's disabled tracks send black frames.
        if (enabled() && !disposed) _sinks.forEach { it.onFrame(frame) }
    }
}
