// Stand-in for the maker's mediasoup client io.evbenor.mediasoup (no registry serves it): the device. load keeps the router's RTP capabilities; once loaded it
// can produce audio and video and creates transports.
package io.evbenor.mediasoup

import org.webrtc.PeerConnection
import org.webrtc.PeerConnectionFactory

class Device(peerConnectionFactory: PeerConnectionFactory?) {
    var rtpCapabilities: String? = null
        private set
    val loaded: Boolean get() = rtpCapabilities != null
    var disposed = false
        private set

    /**
     * Any string is kept here, unchecked; mediasoup's device parses and validates the router's RTP
     * capabilities on load, and throws on invalid ones.
     */
    fun load(routerRtpCapabilities: String) {
        if (loaded) throw MediasoupException("already loaded")
        rtpCapabilities = routerRtpCapabilities
    }

    fun canProduce(kind: String): Boolean = loaded && (kind == "audio" || kind == "video")

    fun createSendTransport(
        listener: SendTransport.Listener,
        id: String,
        iceParameters: String,
        iceCandidates: String,
        dtlsParameters: String,
        sctpParameters: String? = null,
        rtcConfig: PeerConnection.RTCConfiguration? = null
    ): SendTransport {
        if (!loaded) throw MediasoupException("not loaded")
        return SendTransport(listener, id)
    }

    fun createRecvTransport(
        listener: RecvTransport.Listener,
        id: String,
        iceParameters: String,
        iceCandidates: String,
        dtlsParameters: String,
        sctpParameters: String? = null,
        rtcConfig: PeerConnection.RTCConfiguration? = null
    ): RecvTransport {
        if (!loaded) throw MediasoupException("not loaded")
        return RecvTransport(listener, id)
    }

    fun dispose() {
        disposed = true
    }
}
