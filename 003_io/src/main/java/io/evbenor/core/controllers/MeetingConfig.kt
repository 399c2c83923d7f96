package io.evbenor.core.controllers

/**
 * Whether audio and video are enabled for this meeting.
 */
data class MeetingConfig (
        val enableAudio: Boolean,
        val enableVideo: Boolean
)
