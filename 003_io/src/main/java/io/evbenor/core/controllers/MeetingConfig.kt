package io.evbenor.core.controllers

/**
 * Whether audio and video are enabled for this meeting.
 */
data class MeetingConfig (
        val enableAudio: Boolean,
        val enableVideo: Boolean
) {
    /**
     * Set once self audio or video is turned on by hand, after which the defaults above no longer
     * decide.
     */
    var invalidateDefaultAudioSetting = false
        private set
    var invalidateDefaultVideoSetting = false
        private set

    fun setInvalidateDefautlAudioSetting(invalidate: Boolean) {
        invalidateDefaultAudioSetting = invalidate
    }

    fun setInvalidateDefaultVideoSetting(invalidate: Boolean) {
        invalidateDefaultVideoSetting = invalidate
    }
}
