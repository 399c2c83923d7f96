// Stand-in for the relocated WebRTC build io.webrtc (no registry serves it): a video frame: a buffer of a size, a rotation and a time; no pixels.
package io.webrtc

class VideoFrame(val buffer: Buffer, val rotation: Int, val timestampNs: Long) {
    /** The stand-in frame holds no pixels, so there is nothing to free. */
    fun release() {}

    interface Buffer {
        val width: Int
        val height: Int
    }

    interface TextureBuffer : Buffer {
        enum class Type { OES, RGB }
    }
}
