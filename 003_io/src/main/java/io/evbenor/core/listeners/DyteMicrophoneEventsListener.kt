package io.evbenor.core.listeners

/**
 * None of these callbacks has a default body, so implementers must handle every error, which
 * arrives as a plain message string.
 */
interface DyteMicrophoneEventsListener {
    /** Callback for when error occurs initializing audio track.*/
    fun onAudioTrackInitError(errorMessage: String)

    /** Callback for when error occurs starting audio track.*/
    fun onAudioTrackStartError(errorMessage: String)

    /** Callback for when error occurs with audio track.*/
    fun onAudioTrackError(errorMessage: String)
}
