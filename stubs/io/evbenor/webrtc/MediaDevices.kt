// Stand-in for the maker's WebRTC wrapper io.evbenor.webrtc (no registry serves it): the device list (the stand-in cameras) and getUserMedia, which
// builds tracks from the shared factory.
package io.evbenor.webrtc

import io.webrtc.MediaConstraints
import org.webrtc.Camera1Enumerator
import java.util.UUID

object MediaDevices {
    suspend fun enumerateDevices(): List<String> = Camera1Enumerator().deviceNames.toList()

    suspend fun getUserMedia(mediaConstraints: MediaStreamConstraintsBuilder.() -> Unit): MediaStream {
        val constraints = MediaStreamConstraintsBuilder().apply(mediaConstraints).constraints
        val factory = WebRtc.peerConnectionFactory
        val stream = MediaStream(factory.createLocalMediaStream(UUID.randomUUID().toString()))
        constraints.audio?.let {
            val source = factory.createAudioSource(MediaConstraints())
            stream.addTrack(AudioStreamTrack(factory.createAudioTrack(UUID.randomUUID().toString(), source), source))
        }
        constraints.video?.let {
            val source = factory.createVideoSource(false)
            val track = factory.createVideoTrack(UUID.randomUUID().toString(), source)
            stream.addTrack(VideoStreamTrack(track, CameraVideoCaptureController(it, source)))
        }
        return stream
    }
}
