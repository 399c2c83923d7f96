// Stand-in for the maker's Hive SFU client io.evbenor.media (no registry serves it): producers and consumers, which keep their paused and closed state.
package io.evbenor.media.hive

import io.evbenor.webrtc.MediaStreamTrack
import io.evbenor.webrtc.MediaStreamTrackKind

class HiveProducer(val id: String, val track: MediaStreamTrack?) {
    var closed = false
        private set
    var closeReason: String? = null
        private set

    suspend fun close(reason: String?) {
        if (closed) return
        closed = true
        closeReason = reason
    }
}

class HiveConsumer(val id: String, paused: Boolean = false) {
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
