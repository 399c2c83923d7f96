// Stand-in for the relocated WebRTC build io.webrtc (no registry serves it): a texture buffer and its converter; no GL work is done.
package io.webrtc

import android.graphics.Matrix
import android.os.Handler

class YuvConverter {
    /** The stand-in holds no GL program or framebuffer, so there is nothing to free. */
    fun release() {}
}

class TextureBufferImpl(
    override val width: Int,
    override val height: Int,
    val type: VideoFrame.TextureBuffer.Type,
    val textureId: Int,
    val transformMatrix: Matrix,
    private val toI420Handler: Handler,
    private val yuvConverter: YuvConverter,
    private val releaseCallback: Runnable?
) : VideoFrame.TextureBuffer {
    /** The stand-in holds no pixels, so the buffer itself stands for its I420 copy. */
    fun toI420(): VideoFrame.Buffer = this
}
