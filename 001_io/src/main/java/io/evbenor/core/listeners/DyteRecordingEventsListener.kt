/*
 * Recording callbacks with empty default bodies, so an implementer overrides only the events it
 * handles.
 */
package io.evbenor.core.listeners

import io.evbenor.core.controllers.DyteRecordingState

interface DyteRecordingEventsListener {
    fun onMeetingRecordingStarted() {}
    fun onMeetingRecordingEnded() {}
    fun onMeetingRecordingStopError(e: Exception) {}
    fun onMeetingRecordingStateUpdated(state: DyteRecordingState) {}
}
