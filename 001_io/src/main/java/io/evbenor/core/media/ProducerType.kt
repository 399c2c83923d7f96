/*
 * Enumerates four producer kinds: camera, microphone, and screen-share video and audio.
 */
package io.evbenor.core.media

enum class ProducerType {
    CAM, MIC, SCREENSHARE_VIDEO, SCREENSHARE_AUDIO
}
