/*
 * Controls local audio, video and camera, media production, leaving the call, and pausing or
 * resuming consumers by id.
 */
package io.evbenor.core.platform

interface IDyteSFUUtils {
    fun muteSelfAudio(): Boolean?
    fun unmuteSelfAudio(): Boolean?
    fun muteSelfVideo(): Boolean?
    fun unmuteSelfVideo(): Boolean?
    fun leaveCall()
    fun switchCamera()
    suspend fun produceMedia()
    fun handleResumeConsumer(id: String)
    fun handlePauseConsumer(id: String)
}
