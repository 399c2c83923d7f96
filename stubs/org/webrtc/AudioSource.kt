// Stand-in for Google's Android WebRTC (org.webrtc; no reachable registry serves it): an audio source; no microphone is opened.
package org.webrtc

class AudioSource internal constructor() {
    var disposed = false
        private set

    fun dispose() {
        disposed = true
    }
}
