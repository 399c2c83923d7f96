// Stand-in for the maker's mediasoup client io.evbenor.mediasoup (no registry serves it): producers and consumers, which keep their paused and closed state.
package io.evbenor.mediasoup

import org.webrtc.MediaStreamTrack

class Producer internal constructor(
    val id: String,
    track: MediaStreamTrack,
    val kind: String,
    val rtpParameters: String,
    val appData: String?,
    private val listener: Listener
) : MediaEndpoint() {
    interface Listener {
        fun onTransportClose(producer: Producer?)
    }

    var track: MediaStreamTrack = track
        private set

    /** Sends the given track from now on, in the same producer. */
    fun replaceTrack(track: MediaStreamTrack) {
        this.track = track
    }

    override fun onTransportClose() = listener.onTransportClose(this)
}

class Consumer internal constructor(
    val id: String,
    val producerId: String,
    val kind: String,
    val track: MediaStreamTrack,
    val rtpParameters: String,
    val appData: String,
    private val listener: Listener
) : MediaEndpoint() {
    interface Listener {
        fun onTransportClose(consumer: Consumer?)
    }

    override fun close() {
        if (closed) return
        super.close()
        track.dispose()
    }

    override fun onTransportClose() = listener.onTransportClose(this)
}

/** What producers and consumers share: their paused and closed state, and closing when their transport closes. */
abstract class MediaEndpoint internal constructor() {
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

    open fun close() {
        closed = true
    }

    protected abstract fun onTransportClose()

    internal fun transportClosed() {
        if (closed) return
        close()
        onTransportClose()
    }
}
