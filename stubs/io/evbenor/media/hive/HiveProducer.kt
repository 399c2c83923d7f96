// Stand-in for the maker's Hive SFU client io.evbenor.media (no registry serves it): producers and consumers, which keep their paused and closed state.
// A closing producer emits "close" on its observer with its transport's new offer, a callback for the answer and the reason.
package io.evbenor.media.hive

import io.evbenor.webrtc.MediaStreamTrack
import io.evbenor.webrtc.MediaStreamTrackKind
import io.evbenor.webrtc.SessionDescription
import kotlinx.coroutines.flow.MutableSharedFlow

class HiveProducer(val id: String, val track: MediaStreamTrack?, private val transport: HiveTransport? = null) {
    var closed = false
        private set
    var closeReason: String? = null
        private set
    val observer = MutableSharedFlow<HiveEmitData>(extraBufferCapacity = 16)

    suspend fun close(reason: String?) {
        if (closed) return
        closed = true
        closeReason = reason
        val callback: suspend (SessionDescription) -> Any = { it }
        observer.emit(HiveEmitData("close", transport?.let {
            mapOf("offerSdp" to it.removeTrack(track), "callback" to callback, "reason" to (reason ?: ""))
        }))
    }
}

class HiveConsumer(
    val id: String,
    paused: Boolean = false,
    val track: MediaStreamTrack? = null,
    val screenShare: Boolean = false
) {
    var paused = paused
        private set

    suspend fun pause() {
        paused = true
    }

    suspend fun resume() {
        paused = false
    }
}

data class HiveConsumerStateObject(
    val consumer_id: String,
    val screen_Share: Boolean,
    val track_id: String,
    val stream_id: String,
    val media_kind: MediaStreamTrackKind,
    val paused: Boolean
)

/** What a new consumer is made from (no caller reads it yet). */
class HiveConsumerOptions
