// Stand-in for the maker's mediasoup client io.evbenor.mediasoup (no registry serves it): transports. The first produce or consume calls the listener's
// onConnect (with local DTLS parameters) and then onConnectionStateChange("connected");
// dispose closes the transport and its producers or consumers.
package io.evbenor.mediasoup

import org.webrtc.AudioTrack
import org.webrtc.MediaStreamTrack
import org.webrtc.VideoTrack

abstract class Transport internal constructor(val id: String, private val listener: Listener) {
    interface Listener {
        fun onConnect(transport: Transport, dtlsParameters: String)
        fun onConnectionStateChange(transport: Transport, newState: String)
    }

    var closed = false
        private set
    private var connected = false

    internal fun connectOnce() {
        if (closed) throw MediasoupException("transport closed")
        if (connected) return
        connected = true
        listener.onConnect(this, """{"role":"client","fingerprints":[]}""")
        listener.onConnectionStateChange(this, "connected")
    }

    open fun dispose() {
        closed = true
    }
}

class SendTransport internal constructor(private val listener: Listener, id: String) : Transport(id, listener) {
    interface Listener : Transport.Listener {
        fun onProduce(transport: Transport, kind: String, rtpParameters: String, appData: String?): String
        fun onProduceData(transport: Transport, sctpStreamParameters: String, label: String, protocol: String, appData: String?): String
    }

    private val producers = mutableListOf<Producer>()

    /** The producer's id is the one onProduce returns. */
    fun produce(
        listener: Producer.Listener,
        track: MediaStreamTrack,
        encodings: List<Any>?,
        codecOptions: String?,
        appData: String?
    ): Producer {
        connectOnce()
        val rtpParameters = "{}"
        val id = this.listener.onProduce(this, track.kind(), rtpParameters, appData)
        return Producer(id, track, track.kind(), rtpParameters, appData, listener).also { producers += it }
    }

    override fun dispose() {
        super.dispose()
        producers.forEach { it.transportClosed() }
    }
}

class RecvTransport internal constructor(listener: Listener, id: String) : Transport(id, listener) {
    interface Listener : Transport.Listener

    private val consumers = mutableListOf<Consumer>()

    /** The consumer's track is an AudioTrack for kind "audio", otherwise a VideoTrack. */
    fun consume(
        listener: Consumer.Listener,
        id: String,
        producerId: String,
        kind: String,
        rtpParameters: String,
        appData: String
    ): Consumer {
        connectOnce()
        val track = if (kind == "audio") AudioTrack(id) else VideoTrack(id, null)
        return Consumer(id, producerId, kind, track, rtpParameters, appData, listener).also { consumers += it }
    }

    override fun dispose() {
        super.dispose()
        consumers.forEach { it.transportClosed() }
    }
}
