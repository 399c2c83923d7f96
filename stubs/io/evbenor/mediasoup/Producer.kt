// Stand-in for the maker's mediasoup client io.evbenor.mediasoup (no registry serves it): producers and consumers, which keep their paused and closed state.
package io.evbenor.mediasoup

import org.webrtc.MediaStreamTrack

class Producer internal constructor(
    val id: String,
    val track: MediaStreamTrack,
    val kind: String,
    val rtpParameters: String,
    val appData: String?,
    private val listener: Listener
) {
    interface Listener {
        fun onTransportClose(producer: Producer?)
    }

    var paused = false
        private set
    var closed = false
        private set

    fun pause() {
        paused = true
    }

    fun resume() {
        paused = false
    }

    fun close() {
        closed = true
    }

    internal fun transportClosed() {
        if (closed) return
        close()
        listener.onTransportClose(this)
    }
}

class Consumer internal constructor(
    val id: String,
    val producerId: String,
    val kind: String,
    val track: MediaStreamTrack,
    val rtpParameters: String,
    val appData: String,
    private val listener: Listener
) {
    interface Listener {
        fun onTransportClose(consumer: Consumer?)
    }

    var paused = false
        private set
    var closed = false
        private set

    fun pause() {
        paused = true
    }

    fun resume() {
        paused = false
    }

    fun close() {
        if (closed) return
        closed = true
        track.dispose()
    }

    internal fun transportClosed() {
        if (closed) return
        close()
        listener.onTransportClose(this)
    }
}
