// Stand-in for Google's Android WebRTC (org.webrtc; no reachable registry serves it): the shared EGL context, here a plain token.
package org.webrtc

class EglBase private constructor() {
    interface Context

    val eglBaseContext: Context = object : Context {}

    var released = false
        private set

    fun release() {
        released = true
    }

    companion object {
        @JvmStatic
        fun create(): EglBase = EglBase()
    }
}
