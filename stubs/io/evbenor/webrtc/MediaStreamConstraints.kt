// Stand-in for the maker's WebRTC wrapper io.evbenor.webrtc (no registry serves it): getUserMedia's constraints and their builder.
package io.evbenor.webrtc

enum class FacingMode { User, Environment }

/** No audio option is set by the callers, so the constraint maps are empty. */
class AudioTrackConstraints

fun AudioTrackConstraints.toMandatoryMap(): Map<String, Any> = emptyMap()

fun AudioTrackConstraints.toOptionalMap(): Map<String, Any> = emptyMap()

data class VideoTrackConstraints(
    val facingMode: FacingMode? = null,
    val width: Int? = null,
    val height: Int? = null,
    val frameRate: Double? = null
)

data class MediaStreamConstraints(val audio: AudioTrackConstraints? = null, val video: VideoTrackConstraints? = null)

class VideoTrackConstraintsBuilder {
    var constraints = VideoTrackConstraints()
        private set

    fun facingMode(facingMode: FacingMode) {
        constraints = constraints.copy(facingMode = facingMode)
    }

    fun width(width: Int) {
        constraints = constraints.copy(width = width)
    }

    fun height(height: Int) {
        constraints = constraints.copy(height = height)
    }

    fun frameRate(frameRate: Double) {
        constraints = constraints.copy(frameRate = frameRate)
    }
}

class MediaStreamConstraintsBuilder {
    var constraints = MediaStreamConstraints()
        private set

    fun audio(enabled: Boolean = true) {
        constraints = constraints.copy(audio = if (enabled) AudioTrackConstraints() else null)
    }

    fun video(build: VideoTrackConstraintsBuilder.() -> Unit = {}) {
        constraints = constraints.copy(video = VideoTrackConstraintsBuilder().apply(build).constraints)
    }
}
