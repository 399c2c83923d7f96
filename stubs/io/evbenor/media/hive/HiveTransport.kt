// Stand-in for the maker's Hive SFU client io.evbenor.media (no registry serves it): a transport: its ids, closed state and event flow. It carries no
// media: a remote offer is accepted and answered with the same description.
package io.evbenor.media.hive

import io.evbenor.webrtc.SessionDescription
import io.evbenor.webrtc.SessionDescriptionType
import kotlinx.coroutines.flow.MutableSharedFlow

enum class HiveConnectionState { New, Connecting, Connected, Disconnected, Failed, Closed }

class HiveTransport(val id: String, val direction: String) {
    var serverId: String? = null
    var closed = false
        private set
    val externalObserver = MutableSharedFlow<HiveEmitData>()

    suspend fun setRemoteOffer(offer: SessionDescription): SessionDescription {
        check(!closed) { "transport closed" }
        require(offer.type == SessionDescriptionType.Offer) { "not an offer" }
        return SessionDescription(SessionDescriptionType.Answer, offer.sdp)
    }

    fun close() {
        closed = true
    }
}
