// Stand-in for the maker's Hive SFU client io.evbenor.media (no registry serves it): a transport: its ids, closed state and event flow. It carries no
// media: connect, produce and consume emit their event (with an SDP offer that lists the transport's tracks) on externalObserver and wait for the
// matching "return*" event the SDK's handler emits after asking the media server; a remote offer is answered with the same description.
package io.evbenor.media.hive

import io.evbenor.webrtc.AudioStreamTrack
import io.evbenor.webrtc.MediaStreamTrack
import io.evbenor.webrtc.MediaStreamTrackKind
import io.evbenor.webrtc.SessionDescription
import io.evbenor.webrtc.SessionDescriptionType
import io.evbenor.webrtc.VideoStreamTrack
import io.evbenor.webrtc.WebRtc
import io.webrtc.MediaConstraints
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withTimeout

enum class HiveConnectionState { New, Connecting, Connected, Disconnected, Failed, Closed }

class HiveTransport(val id: String, val direction: String) {
    var serverId: String? = null
    var closed = false
        private set
    val externalObserver = MutableSharedFlow<HiveEmitData>(extraBufferCapacity = 64)
    private val tracks = mutableListOf<MediaStreamTrack>()

    suspend fun setRemoteOffer(offer: SessionDescription): SessionDescription {
        check(!closed) { "transport closed" }
        require(offer.type == SessionDescriptionType.Offer) { "not an offer" }
        return SessionDescription(SessionDescriptionType.Answer, offer.sdp)
    }

    suspend fun connect() {
        request(HiveEmitData("connect", offer()), "returnConnect")
    }

    suspend fun produce(track: MediaStreamTrack, paused: Boolean, appData: Map<String, Any?>): HiveProducer {
        tracks += track
        val data = request(
            HiveEmitData("produce", mapOf("offer" to offer(), "kind" to track.kind, "paused" to paused, "appData" to appData)),
            "returnProduce"
        ) as Map<*, *>
        return HiveProducer(data["producerId"] as String, track, this)
    }

    suspend fun consume(producerId: String, producingPeerId: String): HiveConsumer = consumer(
        request(HiveEmitData("consume", mapOf("producerId" to producerId, "producingPeerId" to producingPeerId)), "returnConsume")
            as HiveConsumerStateObject
    )

    /** The consumers of every producer of the peer, by producer id. */
    suspend fun consumePeer(producingPeerId: String): Map<String, HiveConsumer> =
        (request(HiveEmitData("consumePeer", producingPeerId), "returnConsumePeer") as Map<*, *>)
            .entries.associate { (producerId, state) -> producerId as String to consumer(state as HiveConsumerStateObject) }

    suspend fun restartIce() {
        request(HiveEmitData("negotiate", offer()), "returnNegotiate")
    }

    internal fun removeTrack(track: MediaStreamTrack?): SessionDescription {
        tracks.remove(track)
        return offer()
    }

    fun close() {
        if (closed) return
        closed = true
        externalObserver.tryEmit(HiveEmitData("close", null))
    }

    private fun offer() = SessionDescription(
        SessionDescriptionType.Offer,
        "v=0\r\no=- 0 0 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n" +
            tracks.joinToString("") { "m=${it.kind.name.lowercase()} 9 UDP/TLS/RTP/SAVPF 96\r\na=msid:$id ${it.id}\r\n" }
    )

    private fun consumer(state: HiveConsumerStateObject): HiveConsumer {
        val factory = WebRtc.peerConnectionFactory
        val track = if (state.media_kind == MediaStreamTrackKind.Video) {
            VideoStreamTrack(factory.createVideoTrack(state.track_id, factory.createVideoSource(false)))
        } else {
            AudioStreamTrack(factory.createAudioTrack(state.track_id, factory.createAudioSource(MediaConstraints())))
        }
        return HiveConsumer(state.consumer_id, state.paused, track, state.screen_Share)
    }

    private suspend fun request(event: HiveEmitData, reply: String): Any? = coroutineScope {
        val answer = async(start = CoroutineStart.UNDISPATCHED) { externalObserver.first { it.eventName == reply } }
        externalObserver.emit(event)
        withTimeout(10_000) { answer.await() }.data
    }
}
