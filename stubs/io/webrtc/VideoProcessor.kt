// Stand-in for the relocated WebRTC build io.webrtc (no registry serves it): a processor between a capturer and its source's tracks.
package io.webrtc

import org.webrtc.CapturerObserver

interface VideoProcessor : CapturerObserver {
    fun setSink(sink: VideoSink?)
}
