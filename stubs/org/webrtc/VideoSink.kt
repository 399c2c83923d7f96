// Stand-in for Google's Android WebRTC (org.webrtc; no reachable registry serves it): a receiver of video frames.
package org.webrtc

fun interface VideoSink {
    fun onFrame(frame: io.webrtc.VideoFrame?)
}
