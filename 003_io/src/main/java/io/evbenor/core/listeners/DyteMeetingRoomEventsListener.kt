package io.evbenor.core.listeners

import io.evbenor.core.controllers.DyteRecordingState
import io.evbenor.core.feat.DyteChatMessage
import io.evbenor.core.feat.DytePollMessage

/**
 * Every callback has an empty default body, so an implementer overrides only the events it needs
 * and ignores the rest. It covers meeting setup, this device's own waiting-room outcome, chat,
 * polls, recording and removal by the host. Chat and poll updates deliver whole lists, while the
 * single-message callbacks deliver one new item.
 */
interface DyteMeetingRoomEventsListener {
    /** Callback for when the fetching of the meeting room params has been initiated.*/
    fun onMeetingInitStarted() {}

    /** Callback for when the room state variables have been populated.*/
    fun onMeetingInitCompleted() {}

    /** Callback for when loading the meeting room fails.*/
    fun onMeetingInitFailed(exception: Exception) {}

    /** Callback for when self enters the waiting room.*/
    fun onWaitingRoomEntered() {}

    /** Callback for when self is approved to enter the waiting room.*/
    fun onWaitingRoomEntryAccepted() {}

    /** Callback for when self is denied from entering the waiting room.*/
    fun onWaitingRoomEntryRejected() {}

    /** Callback for when the chat state has been changed.*/
    fun onChatUpdates(messages: List<DyteChatMessage>) {}

    /** Callback for when there is a new chat message.*/
    fun onNewChatMessage(message: DyteChatMessage) {}

    /**
     * ADVANCED: Callback to receive list of poll messages.
     * List<[DytePollMessage]>
     */
    fun onPollUpdates(pollMessages: List<DytePollMessage>) {}

    /**
     * ADVANCED: Callback for creating new poll
     * [DytePollMessage]
     */
    fun onNewPoll(poll: DytePollMessage) {}

    /** Callback for when recording is successfully started.*/
    fun onMeetingRecordingStarted() {}

    /** Callback for when recording is successfully ended.*/
    fun onMeetingRecordingEnded() {}

    /** Callback for when error occurs stopping recording.*/
    fun onMeetingRecordingStopError(e: Exception) {}

    /** Callback for when recording state is updated. */
    fun onMeetingRecordingStateUpdated(state: DyteRecordingState) {}

    /** Callback when the host kicks you*/
    fun onHostKicked(){}

}
