// Stand-in for the maker's WebRTC wrapper io.evbenor.webrtc (no registry serves it): a frame's bitmap: a blank one of the frame's size.
package io.evbenor.webrtc.yuv

import android.graphics.Bitmap
import io.webrtc.VideoFrame

class YuvFrame(frame: VideoFrame, processingFlags: Int, val timestamp: Long) {
    val bitmap: Bitmap? = Bitmap.createBitmap(frame.buffer.width, frame.buffer.height, Bitmap.Config.ARGB_8888)
}
