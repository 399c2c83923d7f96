// Stand-in for the maker's WebRTC wrapper io.evbenor.webrtc (no registry serves it): a stream of tracks. release stops its tracks and keeps them.
package io.evbenor.webrtc

class MediaStream(val androidMediaStream: org.webrtc.MediaStream) {
    private val tracks = mutableListOf<MediaStreamTrack>()
    val audioTracks: List<AudioStreamTrack> get() = tracks.filterIsInstance<AudioStreamTrack>()
    val videoTracks: List<VideoStreamTrack> get() = tracks.filterIsInstance<VideoStreamTrack>()

    fun addTrack(track: MediaStreamTrack) {
        if (track !in tracks) tracks += track
    }

    fun release() {
        tracks.forEach { it.stop() }
    }
}
