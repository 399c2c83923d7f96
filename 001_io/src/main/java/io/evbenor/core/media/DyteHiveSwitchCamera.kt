/*
 * Switches the camera behind a producer's track; the cast throws unless that track is a non-null
 * VideoStreamTrack.
 */
package io.evbenor.core.media

import io.evbenor.media.hive.HiveProducer
import io.evbenor.webrtc.VideoStreamTrack

internal suspend fun HiveProducer.switchCameraTrack() {
    val mediaStreamTrack = track as VideoStreamTrack
    mediaStreamTrack.switchCamera()
}
