// Stand-in for Google's Android WebRTC (org.webrtc; no reachable registry serves it): a video source. Frames given to its capturer observer go through its
// processor, when one is set, and then to the tracks made from it.
package org.webrtc

import io.webrtc.VideoFrame
import io.webrtc.VideoProcessor

interface CapturerObserver {
    fun onCapturerStarted(success: Boolean)
    fun onCapturerStopped()
    fun onFrameCaptured(frame: VideoFrame?)
}

class VideoSource internal constructor(val isScreencast: Boolean) {
    internal val tracks = mutableListOf<VideoTrack>()
    private var processor: VideoProcessor? = null
    private val toTracks = VideoSink { frame -> tracks.forEach { it.deliver(frame) } }

    val capturerObserver: CapturerObserver = object : CapturerObserver {
        override fun onCapturerStarted(success: Boolean) {
            processor?.onCapturerStarted(success)
        }

        override fun onCapturerStopped() {
            processor?.onCapturerStopped()
        }

        override fun onFrameCaptured(frame: VideoFrame?) {
            // Frames pass unchanged; WebRTC's source first adapts them to its output format,
            // cropping, scaling or dropping them.
            processor?.onFrameCaptured(frame) ?: toTracks.onFrame(frame)
        }
    }

    fun setVideoProcessor(newProcessor: VideoProcessor?) {
        processor?.setSink(null)
        processor = newProcessor
        newProcessor?.setSink(toTracks)
    }

    fun dispose() {
        setVideoProcessor(null)
        tracks.clear()
    }
}
