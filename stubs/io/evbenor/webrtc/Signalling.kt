// Stand-in for the maker's WebRTC wrapper io.evbenor.webrtc (no registry serves it): session descriptions, ICE candidates and data channels.
package io.evbenor.webrtc

enum class SessionDescriptionType { Offer, Pranswer, Answer, Rollback }

data class SessionDescription(val type: SessionDescriptionType, val sdp: String)

data class IceCandidate(val candidate: String)

/** Keeps what is sent on it. */
class DataChannel(val label: String) {
    private val _sent = mutableListOf<ByteArray>()
    val sent: List<ByteArray> get() = _sent

    fun send(data: ByteArray): Boolean {
        _sent += data
        return true
    }
}
