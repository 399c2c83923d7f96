// Stand-in for Google's Android WebRTC (org.webrtc; no reachable registry serves it): the renderer view. It keeps the frames handed to it and draws nothing.
package org.webrtc

import android.content.Context
import android.util.AttributeSet
import android.view.SurfaceView
import io.webrtc.VideoFrame

class SurfaceViewRenderer @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    SurfaceView(context, attrs), VideoSink {
    var eglContext: EglBase.Context? = null
        private set
    private var scaling = RendererCommon.ScalingType.SCALE_ASPECT_BALANCED
    private val _frames = mutableListOf<VideoFrame?>()
    val frames: List<VideoFrame?> get() = _frames

    /** Like the real renderer, a second init before release throws. */
    fun init(sharedContext: EglBase.Context?, rendererEvents: RendererCommon.RendererEvents?) {
        check(eglContext == null) { "Already initialized" }
        eglContext = sharedContext
    }

    fun setScalingType(scalingType: RendererCommon.ScalingType) {
        scaling = scalingType
    }

    fun clearImage() {
        _frames.clear()
    }

    fun release() {
        eglContext = null
        _frames.clear()
    }

    /**
     * Keeps every frame, even before init or after release; WebRTC's renderer drops frames while
     * uninitialized.
     */
    override fun onFrame(frame: VideoFrame?) {
        _frames += frame
    }
}
