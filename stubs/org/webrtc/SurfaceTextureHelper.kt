// Stand-in for Google's Android WebRTC (org.webrtc; no reachable registry serves it): the capture thread helper: a real handler thread, no GL.
package org.webrtc

import android.os.Handler
import android.os.HandlerThread

class SurfaceTextureHelper private constructor(private val thread: HandlerThread) {
    val handler = Handler(thread.looper)

    fun dispose() {
        thread.quitSafely()
    }

    companion object {
        @JvmStatic
        fun create(threadName: String, sharedContext: EglBase.Context?): SurfaceTextureHelper =
            SurfaceTextureHelper(HandlerThread(threadName).apply { start() })
    }
}
