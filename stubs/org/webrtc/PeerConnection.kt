// Stand-in for Google's Android WebRTC (org.webrtc; no reachable registry serves it): ICE server settings handed to mediasoup transports.
package org.webrtc

class PeerConnection private constructor() {
    class IceServer(val uri: String?, val username: String?, val password: String?)

    class RTCConfiguration(val iceServers: List<IceServer>)
}
