package io.evbenor.core.platform

/**
 * Mute and unmute results are nullable Booleans, so callers must handle a missing result as well
 * as true and false.
 */
internal expect interface IDyteSFUUtils {
    suspend fun muteSelfAudio(): Boolean?
    suspend fun unmuteSelfAudio(): Boolean?
    suspend fun muteSelfVideo(): Boolean?
    suspend fun unmuteSelfVideo(): Boolean?
    suspend fun leaveCall()
    fun switchCamera()
    suspend fun produceMedia()
    fun handleResumeConsumer(id: String)
    fun handlePauseConsumer(id: String)
}
