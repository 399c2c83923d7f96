/*
 * Contract for getting a media stream from constraints built in a lambda, and for starting,
 * stopping and reading a screen share; the companion forwards every call to one instance made by
 * getUserMedia().
 */
package io.evbenor.core.media

import io.evbenor.core.controllers.SelfController
import io.evbenor.webrtc.MediaStream
import io.evbenor.webrtc.MediaStreamConstraintsBuilder
import kotlinx.coroutines.flow.MutableSharedFlow

internal interface DyteUserMedia {

    suspend fun getUserMedia(
        streamConstraints: MediaStreamConstraintsBuilder.() -> Unit = {},
    ): MediaStream?

    fun cleanupDisplay()

    /**
     * Has an empty default body, so implementations need not override it.
     */
    fun markScreenShareToStopAutomatically() {}

    fun initiateScreenShare(selfController: SelfController)

    suspend fun terminateScreenShare(selfController: SelfController)

    fun getScreenShareMediaStream(): MediaStream?

    // Delegates to the platform implementation from DyteUserMediaImpl
    companion object : DyteUserMedia by io.evbenor.core.media.getUserMedia() {
        // Tracks whether an existing screen share video track is available
        var ssVideoTrackAvailable = false

        // With default settings this SharedFlow keeps no replay, so emitted values are lost when
        // nothing collects.
        val observer = MutableSharedFlow<String>()
    }
}
