/*
 * Declares the client contract for a meeting session: init overloads for two meeting-info models,
 * join and leave calls each with an optional callback form, read-only access to the local user,
 * the other participants and seven feature modules, a release call, and add and remove pairs for
 * thirteen listener categories. Every callback parameter is a lambda with no arguments, so success
 * and failure callbacks report only which outcome happened, never a cause or a result value. The
 * interface itself does not enforce any calling order between init, join, leave and release.
 */
package io.evbenor.core

import io.evbenor.core.feat.DyteChat
import io.evbenor.core.feat.DyteLiveStream
import io.evbenor.core.feat.DyteMeta
import io.evbenor.core.feat.DytePlugins
import io.evbenor.core.feat.DytePoll
import io.evbenor.core.feat.DyteRecording
import io.evbenor.core.feat.DyteWebinar
import io.evbenor.core.listeners.DyteCameraEventsListener
import io.evbenor.core.listeners.DyteChatEventsListener
import io.evbenor.core.listeners.DyteDataUpdateListener
import io.evbenor.core.listeners.DyteLiveStreamEventsListener
import io.evbenor.core.listeners.DyteMeetingRoomEventsListener
import io.evbenor.core.listeners.DyteMicrophoneEventsListener
import io.evbenor.core.listeners.DyteParticipantEventsListener
import io.evbenor.core.listeners.DytePluginEventsListener
import io.evbenor.core.listeners.DytePollEventsListener
import io.evbenor.core.listeners.DyteRecordingEventsListener
import io.evbenor.core.listeners.DyteSelfEventsListener
import io.evbenor.core.listeners.DyteWaitlistEventsListener
import io.evbenor.core.listeners.DyteWebinarEventsListener
import io.evbenor.core.models.DyteMeetingInfo
import io.evbenor.core.models.DyteMeetingInfoV2
import io.evbenor.core.models.DyteRoomParticipants
import io.evbenor.core.models.DyteSelfParticipant

interface IDyteClient {
    // init methods
    fun init(dyteMeetingInfo: DyteMeetingInfo)
    /**
     * Overload adding completion and failure callbacks; neither callback takes arguments, so a
     * failure arrives without any cause attached.
     */
    fun init(
        dyteMeetingInfo: DyteMeetingInfo,
        onInitCompleted: () -> Unit,
        onInitFailed: () -> Unit,
    )
    /**
     * Overload for the V2 meeting-info model; because the two model types are distinct, each needs
     * its own plain and callback init overload.
     */
    fun init(dyteMeetingInfo: DyteMeetingInfoV2)
    fun init(
        dyteMeetingInfo: DyteMeetingInfoV2,
        onInitCompleted: () -> Unit,
        onInitFailed: () -> Unit,
    )

    // join room and leave room methods
    fun joinRoom()
    /**
     * Callback form of joinRoom; both lambdas are parameterless, so the caller learns only whether
     * the join succeeded or failed.
     */
    fun joinRoom(onRoomJoined: () -> Unit, onRoomJoinFailed: () -> Unit)
    fun leaveRoom()
    /**
     * Callback form of leaveRoom, with the same parameterless success and failure pair as
     * joinRoom.
     */
    fun leaveRoom(onRoomLeft: () -> Unit, onRoomLeaveFailed: () -> Unit)

    // returns localUser
    val localUser: DyteSelfParticipant

    // returns other participants
    val participants: DyteRoomParticipants

    // module accessors
    val chat: DyteChat
    /**
     * Feature modules are read-only properties, so callers can use the instance the implementation
     * returns but cannot replace it.
     */
    val recording: DyteRecording
    val polls: DytePoll
    val meta: DyteMeta
    val plugins: DytePlugins
    val webinar: DyteWebinar
    val liveStream: DyteLiveStream

    // releases Dyte client as this performs cleanup of resources hold by the SDK
    fun release()

    // public event listeners
    fun addMeetingRoomEventsListener(meetingRoomEventsListener: DyteMeetingRoomEventsListener)
    /**
     * Every add method in this list has a remove counterpart taking the same listener type, so
     * registrations can be undone one category at a time.
     */
    fun removeMeetingRoomEventsListener(meetingRoomEventsListener: DyteMeetingRoomEventsListener)
    fun addSelfEventsListener(selfEventsListener: DyteSelfEventsListener)
    fun removeSelfEventsListener(selfEventsListener: DyteSelfEventsListener)
    fun addParticipantEventsListener(participantEventsListener: DyteParticipantEventsListener)
    fun removeParticipantEventsListener(participantEventsListener: DyteParticipantEventsListener)
    fun addCameraEventsListener(cameraEventsListener: DyteCameraEventsListener)
    fun removeCameraEventsListener(cameraEventsListener: DyteCameraEventsListener)
    fun addMicrophoneEventsListener(microphoneEventsListener: DyteMicrophoneEventsListener)
    fun removeMicrophoneEventsListener(microphoneEventsListener: DyteMicrophoneEventsListener)
    fun addPluginEventsListener(pluginEventsListener: DytePluginEventsListener)
    fun removePluginEventsListener(pluginEventsListener: DytePluginEventsListener)
    fun addLiveStreamEventsListener(liveStreamEventsListener: DyteLiveStreamEventsListener)
    fun removeLiveStreamEventsListener(liveStreamEventsListener: DyteLiveStreamEventsListener)
    fun addWaitlistEventsListener(waitlistEventsListener: DyteWaitlistEventsListener)
    fun removeWaitlistEventsListener(waitlistEventsListener: DyteWaitlistEventsListener)
    fun addWebinarEventsListener(webinarEventsListener: DyteWebinarEventsListener)
    fun removeWebinarEventsListener(webinarEventsListener: DyteWebinarEventsListener)
    fun addChatEventsListener(chatEventsListener: DyteChatEventsListener)
    fun removeChatEventsListener(chatEventsListener: DyteChatEventsListener)
    fun addRecordingEventsListener(recordingEventsListener: DyteRecordingEventsListener)
    fun removeRecordingEventsListener(recordingEventsListener: DyteRecordingEventsListener)
    fun addPollEventsListener(pollEventsListener: DytePollEventsListener)
    fun removePollEventsListener(pollEventsListener: DytePollEventsListener)
    /**
     * Data update listeners have their own add and remove pair, separate from the per-feature
     * listener categories above.
     */
    fun addDataUpdateListener(dataUpdateListener: DyteDataUpdateListener)
    fun removeDataUpdateListener(dataUpdateListener: DyteDataUpdateListener)
}
