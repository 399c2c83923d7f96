/*
 * Routes meeting events to registered listener objects. Callers hand a DyteEventType to
 * triggerEvent, which posts it to the main thread, and triggerEventInternal matches the event's
 * subtype and calls the matching callbacks on one or more listener categories. Listeners are kept
 * in one list per category, plus a map from participant id to listeners for that one participant,
 * and the add/remove methods edit these collections directly on the calling thread. Many branches
 * notify several categories in a fixed order, and several read current state from other
 * controllers rather than from the event. dispose empties every collection, after which triggered
 * events reach no listener.
 */
package io.evbenor.core.controllers

import io.evbenor.core.feat.DyteMeetingParticipant
import io.evbenor.core.listeners.DyteCameraEventsListener
import io.evbenor.core.listeners.DyteChatEventsListener
import io.evbenor.core.listeners.DyteDataUpdateListener
import io.evbenor.core.listeners.DyteLiveStreamEventsListener
import io.evbenor.core.listeners.DyteMeetingRoomEventsListener
import io.evbenor.core.listeners.DyteMicrophoneEventsListener
import io.evbenor.core.listeners.DyteParticipantEventsListener
import io.evbenor.core.listeners.DyteParticipantUpdateListener
import io.evbenor.core.listeners.DytePermissionEventsListener
import io.evbenor.core.listeners.DytePluginEventsListener
import io.evbenor.core.listeners.DytePollEventsListener
import io.evbenor.core.listeners.DyteRecordingEventsListener
import io.evbenor.core.listeners.DyteSelfEventsListener
import io.evbenor.core.listeners.DyteWaitlistEventsListener
import io.evbenor.core.listeners.DyteWebinarEventsListener

/**
 * Holds the listeners and dispatches events to them. It reaches the self, participant, chat and
 * connection controllers and the platform utilities through controllerContainer, which it inherits
 * from BaseController because the constructor parameter is not a property of its own.
 */
internal class EventController(controllerContainer: IControllerContainer) : BaseController(controllerContainer),
    IEventController {

    /**
     * One list per listener category. Adds do not check for an existing entry, so registering the
     * same object twice makes it receive each event twice until it has been removed twice.
     */
    private val selfEventsListeners: ArrayList<DyteSelfEventsListener> = ArrayList()
    private val roomEventsListeners: ArrayList<DyteMeetingRoomEventsListener> = ArrayList()
    private val participantEventsListeners: ArrayList<DyteParticipantEventsListener> = ArrayList()
    private val cameraEventsListeners: ArrayList<DyteCameraEventsListener> = ArrayList()
    private val microphoneEventsListeners: ArrayList<DyteMicrophoneEventsListener> = ArrayList()
    private val permissionEventsListeners: ArrayList<DytePermissionEventsListener> = ArrayList()
    private val pluginEventsListeners: ArrayList<DytePluginEventsListener> = ArrayList()
    private val liveStreamEventsListeners: ArrayList<DyteLiveStreamEventsListener> = ArrayList()
    private val waitlistEventsListeners: ArrayList<DyteWaitlistEventsListener> = ArrayList()
    private val webinarEventsListeners: ArrayList<DyteWebinarEventsListener> = ArrayList()
    private val chatEventsListeners: ArrayList<DyteChatEventsListener> = ArrayList()
    private val pollEventsListeners: ArrayList<DytePollEventsListener> = ArrayList()
    private val recordingEventsListeners: ArrayList<DyteRecordingEventsListener> = ArrayList()
    private val dataUpdateListeners: ArrayList<DyteDataUpdateListener> = ArrayList()

    /**
     * Per-participant listeners keyed by participant id, filled by addParticipantUpdateListener,
     * which keeps each listener at most once per id. A branch looks up the id of the participant
     * the event concerns, and an id with no entry means that step is skipped without error.
     */
    private val participantUpdateListeners: HashMap<String, ArrayList<DyteParticipantUpdateListener>> = HashMap()

    /**
     * Does nothing, because every collection is already created empty when the object is
     * constructed.
     */
    override fun init() {

    }

    /**
     * Does not dispatch synchronously. The event is posted through platformUtils.runOnMainThread,
     * so listener callbacks happen on the main thread and this method may return before they run.
     * The lists are read when the posted block executes, so a listener added or removed, or a
     * dispose call made between posting and execution, already counts for this event.
     */
    override fun triggerEvent(eventType: DyteEventType) {

        // The lambda captures eventType, so the same event object reaches triggerEventInternal
        // later, unchanged by any code that runs in between.
        controllerContainer.platformUtilsProvider.platformUtils.runOnMainThread {
            triggerEventInternal(eventType)
        }

    }

    // Listener lists are copied before iterating so listeners may add or remove themselves while being notified.
    internal fun triggerEventInternal(eventType: DyteEventType) {

        // Runs on whatever thread calls it, with no posting, so listeners reached through a direct
        // call run on that thread. Subtypes that match no listed branch, and OnCameraClosed, reach
        // empty branches and notify no listener.
        when (eventType) {
            is DyteEventType.OnMeetingRoomInitStarted -> {
                // Room-initialization events go only to room listeners. The failure case passes
                // the exception from the event through unchanged.
                ArrayList(roomEventsListeners).forEach {
                    it.onMeetingInitStarted()
                }
            }
            is DyteEventType.OnMeetingRoomInitCompleted -> {
                ArrayList(roomEventsListeners).forEach {
                    it.onMeetingInitCompleted()
                }
            }
            is DyteEventType.OnMeetingRoomInitFailed -> {
                ArrayList(roomEventsListeners).forEach {
                    it.onMeetingInitFailed(eventType.exception)
                }
            }
            is DyteEventType.OnMeetingRoomLeaveStarted -> {
                    // Leave, join-started, join-failed and the without-permission join events go
                    // only to self listeners. None of them touches participant listeners.
                    ArrayList(selfEventsListeners).forEach {
                    it.onMeetingRoomLeaveStarted()
                }
            }
            is DyteEventType.OnMeetingRoomLeave -> {
                ArrayList(selfEventsListeners).forEach {
                    it.onMeetingRoomLeft()
                }
            }
            is DyteEventType.OnMeetingStateChanged -> {
                // The socket state is handed to connectionController instead of to any listener
                // list here, so any notification for it comes from that controller.
                controllerContainer.connectionController.onSocketStateChanged(eventType.state)
            }

            is DyteEventType.OnMeetingRoomJoinStarted -> {
                ArrayList(selfEventsListeners).forEach {
                    it.onMeetingRoomJoinStarted()
                }
            }
            is DyteEventType.OnMeetingRoomJoined -> {
                // Joining the room notifies self listeners first, passing the participant from the
                // event. Participant listeners then see that same participant as a join, followed
                // by the roster read from participantController at that moment.
                ArrayList(selfEventsListeners).forEach {
                    it.onMeetingRoomJoined()
                    it.onUpdate(eventType.participant)
                }
                ArrayList(participantEventsListeners).forEach {
                    it.onParticipantJoin(eventType.participant)
                    it.onUpdate(controllerContainer.participantController.meetingRoomParticipants)
                }
            }
            is DyteEventType.OnMeetingRoomJoinedWithoutMicPermission -> {
                ArrayList(selfEventsListeners).forEach {
                    it.onMeetingRoomJoinedWithoutMicPermission()
                }
            }
            is DyteEventType.OnMeetingRoomJoinedWithoutCameraPermission -> {
                ArrayList(selfEventsListeners).forEach {
                    it.onMeetingRoomJoinedWithoutCameraPermission()
                }
            }
            is DyteEventType.OnMeetingRoomJoinFailed -> {
                ArrayList(selfEventsListeners).forEach {
                    it.onMeetingRoomJoinFailed(eventType.exception)
                }
            }
            is DyteEventType.OnSelfAudioUpdate -> {
                // Self audio changes notify three groups in order. Listeners registered under the
                // self id get onAudioUpdate only, self listeners get the flag and then the self
                // object, and participant listeners get the current roster. The self object is
                // read from selfController at each call rather than taken from the event.
                participantUpdateListeners[controllerContainer.selfController.self.id]?.let { ArrayList(it) }?.forEach {
                    it.onAudioUpdate(controllerContainer.selfController.self, controllerContainer.selfController.self.audioEnabled)
                }
                ArrayList(selfEventsListeners).forEach {
                    it.onAudioUpdate(controllerContainer.selfController.self.audioEnabled)
                    it.onUpdate(controllerContainer.selfController.self)
                }
                ArrayList(participantEventsListeners).forEach {
                    it.onUpdate(controllerContainer.participantController.meetingRoomParticipants)
                }
            }
            is DyteEventType.OnSelfVideoUpdate -> {
                // Mirrors the audio branch with videoEnabled, notifying the same three groups in
                // the same order with the same callback shapes.
                participantUpdateListeners[controllerContainer.selfController.self.id]?.let { ArrayList(it) }?.forEach {
                    it.onVideoUpdate(controllerContainer.selfController.self, controllerContainer.selfController.self.videoEnabled)
                }
                ArrayList(selfEventsListeners).forEach {
                    it.onVideoUpdate(controllerContainer.selfController.self.videoEnabled)
                    it.onUpdate(controllerContainer.selfController.self)
                }
                ArrayList(participantEventsListeners).forEach {
                    it.onUpdate(controllerContainer.participantController.meetingRoomParticipants)
                }
            }
            is DyteEventType.OnPeerJoin -> {
                // Join and leave pass the participant from the event and then the roster from
                // participantController. Each listener gets both calls before the next listener is
                // notified.
                ArrayList(participantEventsListeners).forEach {
                    it.onParticipantJoin(eventType.participant)
                    it.onUpdate(controllerContainer.participantController.meetingRoomParticipants)
                }
            }
            is DyteEventType.OnPeerLeft -> {
                ArrayList(participantEventsListeners).forEach {
                    it.onParticipantLeave(eventType.participant)
                    it.onUpdate(controllerContainer.participantController.meetingRoomParticipants)
                }
            }
            is DyteEventType.OnPeerAudioUpdate -> {
                // Unlike the self case, listeners for a peer id get both the flag update and
                // onUpdate with the peer. Participant listeners receive only onAudioUpdate, with
                // the flag first and the participant second, and no roster update in this branch.
                participantUpdateListeners[eventType.participant.id]?.let { ArrayList(it) }?.forEach {
                    it.onAudioUpdate(eventType.participant, eventType.participant.audioEnabled)
                    it.onUpdate(eventType.participant)
                }
                ArrayList(participantEventsListeners).forEach {
                    it.onAudioUpdate(eventType.participant.audioEnabled, eventType.participant)
                }
            }
            is DyteEventType.OnPeerVideoUpdate -> {
                participantUpdateListeners[eventType.participant.id]?.let { ArrayList(it) }?.forEach {
                    it.onVideoUpdate(eventType.participant, eventType.participant.videoEnabled)
                    it.onUpdate(eventType.participant)
                }
                // Participant listeners here get the video flag and the participant, then the
                // roster, one listener at a time.
                ArrayList(participantEventsListeners).forEach {
                    it.onVideoUpdate(eventType.participant.videoEnabled, eventType.participant)
                    it.onUpdate(controllerContainer.participantController.meetingRoomParticipants)
                }
            }
            is DyteEventType.OnPeerScreenShareStarted -> {
                // Screen-share start and end go to the peer's own listeners with the participant.
                // Participant listeners only learn that the set of screen shares changed and must
                // read it themselves.
                participantUpdateListeners[eventType.participant.id]?.let { ArrayList(it) }?.forEach {
                    it.onScreenShareStarted(eventType.participant)
                }
                ArrayList(participantEventsListeners).forEach {
                    it.onScreenSharesUpdated()
                }
            }
            is DyteEventType.OnPeerScreenShareEnded -> {
                participantUpdateListeners[eventType.participant.id]?.let { ArrayList(it) }?.forEach {
                    it.onScreenShareEnded(eventType.participant)
                }
                ArrayList(participantEventsListeners).forEach {
                    it.onScreenSharesUpdated()
                }
            }
            is DyteEventType.OnPeerUpdate -> {
                // For a generic peer change, the peer's own listeners get the participant and
                // participant listeners get the whole roster.
                participantUpdateListeners[eventType.participant.id]?.let { ArrayList(it) }?.forEach {
                    it.onUpdate(eventType.participant)
                }
                ArrayList(participantEventsListeners).forEach {
                    it.onUpdate(controllerContainer.participantController.meetingRoomParticipants)
                }
            }
            is DyteEventType.OnPeerPageUpdate -> {
                // Grid, active-participant and active-speaker changes carry data from the event to
                // participant listeners, each followed by the current roster. No per-participant
                // listener is told.
                ArrayList(participantEventsListeners).forEach {
                    it.onGridUpdated(eventType.gridInfo)
                    it.onUpdate(controllerContainer.participantController.meetingRoomParticipants)
                }
            }
            is DyteEventType.OnActiveParticipantsChanged -> {
                ArrayList(participantEventsListeners).forEach {
                    it.onActiveParticipantsChanged(eventType.activeParticipants)
                    it.onUpdate(controllerContainer.participantController.meetingRoomParticipants)
                }
            }
            is DyteEventType.OnActiveSpeakerChanged -> {
                ArrayList(participantEventsListeners).forEach {
                    it.onActiveSpeakerChanged(eventType.participant)
                    it.onUpdate(controllerContainer.participantController.meetingRoomParticipants)
                }
            }
            is DyteEventType.OnNoActiveSpeaker -> {
                // No speaker is passed, so listeners learn only that none is active, then get the
                // roster.
                ArrayList(participantEventsListeners).forEach {
                    it.onNoActiveSpeaker()
                    it.onUpdate(controllerContainer.participantController.meetingRoomParticipants)
                }
            }
            is DyteEventType.OnPeerPinned -> {
                // Pinning tells the pinned peer's own listeners first, then participant listeners,
                // passing the same participant to both.
                participantUpdateListeners[eventType.participant.id]?.let { ArrayList(it) }?.forEach {
                    it.onPinned(eventType.participant)
                }
                ArrayList(participantEventsListeners).forEach {
                    it.onParticipantPinned(eventType.participant)
                    it.onUpdate(controllerContainer.participantController.meetingRoomParticipants)
                }
            }
            is DyteEventType.OnPeerUnpinned -> {
                participantUpdateListeners[eventType.participant.id]?.let { ArrayList(it) }?.forEach {
                    it.onUnpinned(eventType.participant)
                }
                ArrayList(participantEventsListeners).forEach {
                    // Participant listeners are not told which participant was unpinned. Only the
                    // peer's own listeners, reached above, receive it.
                    it.onParticipantUnpinned()
                    it.onUpdate(controllerContainer.participantController.meetingRoomParticipants)
                }
            }
            is DyteEventType.OnMeetingRecordingStarted -> {
                // Recording events reach room listeners first and recording listeners second, each
                // with the same callback name and argument.
                ArrayList(roomEventsListeners).forEach {
                    it.onMeetingRecordingStarted()
                }
                ArrayList(recordingEventsListeners).forEach {
                    it.onMeetingRecordingStarted()
                }
            }
            is DyteEventType.OnMeetingRecordingStopped -> {
                ArrayList(roomEventsListeners).forEach {
                    it.onMeetingRecordingEnded()
                }
                ArrayList(recordingEventsListeners).forEach {
                    it.onMeetingRecordingEnded()
                }
            }
            is DyteEventType.OnMeetingRecordingError -> {
                ArrayList(roomEventsListeners).forEach {
                    // The error carried by OnMeetingRecordingError is delivered through
                    // onMeetingRecordingStopError on both groups.
                    it.onMeetingRecordingStopError(eventType.error)
                }
                ArrayList(recordingEventsListeners).forEach {
                    it.onMeetingRecordingStopError(eventType.error)
                }
            }
            is DyteEventType.OnMeetingRecordingStateUpdate -> {
                ArrayList(roomEventsListeners).forEach {
                    it.onMeetingRecordingStateUpdated(eventType.state)
                }
                ArrayList(recordingEventsListeners).forEach {
                    it.onMeetingRecordingStateUpdated(eventType.state)
                }
            }
            is DyteEventType.OnMeetingMessagesReceived -> {
                // A bulk message event passes the event's message list to room listeners and then
                // to chat listeners.
                ArrayList(roomEventsListeners).forEach {
                    it.onChatUpdates(eventType.messages)
                }
                ArrayList(chatEventsListeners).forEach {
                    it.onChatUpdates(eventType.messages)
                }
            }
            is DyteEventType.OnNewMeetingMessageReceived -> {
                // A single new message is sent on its own. Each listener then also gets the full
                // list read from chatController.messages at that moment, not a list carried by the
                // event.
                ArrayList(roomEventsListeners).forEach {
                    it.onNewChatMessage(eventType.message)
                    it.onChatUpdates(controllerContainer.chatController.messages)
                }
                ArrayList(chatEventsListeners).forEach {
                    it.onNewChatMessage(eventType.message)
                    it.onChatUpdates(controllerContainer.chatController.messages)
                }
            }
            is DyteEventType.OnMeetingPollsReceived -> {
                // Polls follow the chat pattern with room listeners first, but a new poll is not
                // followed by a full poll list.
                ArrayList(roomEventsListeners).forEach {
                    it.onPollUpdates(eventType.polls)
                }
                ArrayList(pollEventsListeners).forEach {
                    it.onPollUpdates(eventType.polls)
                }
            }
            is DyteEventType.OnNewMeetingPollReceived -> {
                ArrayList(roomEventsListeners).forEach {
                    it.onNewPoll(eventType.poll)
                }
                ArrayList(pollEventsListeners).forEach {
                    it.onNewPoll(eventType.poll)
                }
            }
            is DyteEventType.OnCameraClosed -> {

            }
            is DyteEventType.OnCameraDisconnected -> {
                // The mediaSoupUtils and peerConnectionUtils calls run once, before any camera
                // listener is notified.
                controllerContainer.platformUtilsProvider.mediaSoupUtils.onCameraStreamKilled()
                controllerContainer.platformUtilsProvider.peerConnectionUtils.onCameraClosed()
                // Camera listeners get no argument on disconnect, while the error branch below
                // forwards the event's message.
                ArrayList(cameraEventsListeners).forEach {
                    it.onCameraDisconnected()
                }
            }
            is DyteEventType.OnCameraError -> {
                // The camera-closed calls run once, before any listener's
                // onCameraError.
                controllerContainer.platformUtilsProvider.mediaSoupUtils.onCameraStreamKilled()
                controllerContainer.platformUtilsProvider.peerConnectionUtils.onCameraClosed()
                ArrayList(cameraEventsListeners).forEach {
                    it.onCameraError(eventType.message)
                }
            }
            is DyteEventType.OnCameraFreezed -> {
                // Freeze, opening and first-frame events only notify camera listeners and leave
                // mediaSoupUtils and peerConnectionUtils untouched.
                ArrayList(cameraEventsListeners).forEach {
                    it.onCameraFreezed(eventType.message)
                }
            }
            is DyteEventType.OnCameraOpening -> {
                ArrayList(cameraEventsListeners).forEach {
                    it.onCameraOpening(eventType.message)
                }
            }
            is DyteEventType.OnFirstFrameAvailable -> {
                ArrayList(cameraEventsListeners).forEach {
                    it.onFirstFrameAvailable()
                }
            }
            is DyteEventType.OnMicrophoneInitError -> {
                // Each of the three microphone events maps to one audio-track callback and carries
                // only the message from the event.
                ArrayList(microphoneEventsListeners).forEach {
                    it.onAudioTrackInitError(eventType.message)
                }
            }
            is DyteEventType.OnMicrophoneStartError -> {
                ArrayList(microphoneEventsListeners).forEach {
                    it.onAudioTrackStartError(eventType.message)
                }
            }
            is DyteEventType.OnMicrophoneError -> {
                ArrayList(microphoneEventsListeners).forEach {
                    it.onAudioTrackError(eventType.message)
                }
            }
            is DyteEventType.OnAudioDevicesChanged -> {
                // Device, proximity and disconnect events go only to self listeners. Proximity
                // passes the isNear flag from the event.
                ArrayList(selfEventsListeners).forEach {
                    it.onAudioDevicesUpdated()
                }
            }
            is DyteEventType.OnProximityChanged -> {
                ArrayList(selfEventsListeners).forEach {
                    it.onProximityChanged(eventType.isNear)
                }
            }
            is DyteEventType.OnMeetingRoomDisconnected -> {
                ArrayList(selfEventsListeners).forEach {
                    it.onMeetingRoomDisconnected()
                }
            }
            is DyteEventType.OnPluginEnabled -> {
                // Each plugin event maps to one plugin listener callback. Activation, deactivation
                // and file requests pass the plugin, while the message event passes only the
                // message.
                ArrayList(pluginEventsListeners).forEach {
                    it.onPluginActivated(eventType.plugin)
                }
            }
            is DyteEventType.OnPluginDisabled -> {
                ArrayList(pluginEventsListeners).forEach {
                    it.onPluginDeactivated(eventType.plugin)
                }
            }
            is DyteEventType.OnPluginMessage -> {
                ArrayList(pluginEventsListeners).forEach {
                    it.onPluginMessage(eventType.message)
                }
            }
            is DyteEventType.OnPluginFileRequest -> {
                ArrayList(pluginEventsListeners).forEach {
                    it.onPluginFileRequest(eventType.plugin)
                }
            }
            is DyteEventType.OnHostKicked -> {
                // Removal by the host is reported twice: room listeners get onHostKicked, then
                // self listeners get onRemovedFromMeeting.
                ArrayList(roomEventsListeners).forEach {
                    it.onHostKicked()
                }
                ArrayList(selfEventsListeners).forEach {
                    it.onRemovedFromMeeting()
                }
            }
            is DyteEventType.OnWaitListPeerJoined -> {
                // Waitlist events pass the participant from the event to waitlist listeners only.
                ArrayList(waitlistEventsListeners).forEach {
                    it.onWaitListParticipantJoined(eventType.participant)
                }
            }
            is DyteEventType.OnWaitListPeerAccepted -> {
                ArrayList(waitlistEventsListeners).forEach {
                    it.onWaitListParticipantAccepted(eventType.participant)
                }
            }
            is DyteEventType.OnWaitListPeerClosed -> {
                ArrayList(waitlistEventsListeners).forEach {
                    it.onWaitListParticipantClosed(eventType.participant)
                }
            }

            is DyteEventType.OnWaitListPeerRejected -> {
                ArrayList(waitlistEventsListeners).forEach {
                    it.onWaitListParticipantRejected(eventType.participant)
                }
            }
            is DyteEventType.OnSelfWaitListStatusUpdate -> {
                // A self waitlist status change gives self listeners the new status from the event
                // and then the self object from selfController.
                ArrayList(selfEventsListeners).forEach {
                    it.onWaitListStatusUpdate(eventType.waitListStatus)
                    it.onUpdate(controllerContainer.selfController.self)
                }
            }
            is DyteEventType.OnSelfUpdate -> {
                // Self updates carry no payload, so listeners get the self object read from
                // selfController.
                ArrayList(selfEventsListeners).forEach {
                    it.onUpdate(controllerContainer.selfController.self)
                }
            }
            is DyteEventType.OnWebinarPresentRequest -> {
                // The three stage-related webinar events take no arguments. The request events
                // after them pass the participant from the event.
                ArrayList(webinarEventsListeners).forEach {
                    it.onPresentRequestReceived()
                }
            }
            is DyteEventType.OnWebinarStartedPresenting -> {
                ArrayList(webinarEventsListeners).forEach {
                    it.onAddedToStage()
                }
            }
            is DyteEventType.OnWebinarStoppedPresenting -> {
                ArrayList(webinarEventsListeners).forEach {
                    it.onRemovedFromStage()
                }
            }
            is DyteEventType.OnWebinarPresentRequestAdded -> {
                ArrayList(webinarEventsListeners).forEach {
                    it.onPresetRequestAdded(eventType.participant)
                }
            }
            is DyteEventType.OnWebinarPresentRequestAccepted -> {
                ArrayList(webinarEventsListeners).forEach {
                    it.onPresetRequestAccepted(eventType.participant)
                }
            }
            is DyteEventType.OnWebinarPresentRequestRejected -> {
                ArrayList(webinarEventsListeners).forEach {
                    it.onPresetRequestRejected(eventType.participant)
                }
            }
            is DyteEventType.OnWebinarPresentRequestClosed -> {
                ArrayList(webinarEventsListeners).forEach {
                    it.onPresentRequestClosed(eventType.participant)
                }
            }
            is DyteEventType.OnWebinarPresentRequestWithdrawn -> {
                ArrayList(webinarEventsListeners).forEach {
                    it.onPresetRequestWithdrawn(eventType.participant)
                }
            }
            is DyteEventType.OnLiveStreamStarting -> {
                // Live-stream lifecycle events take no arguments. The count and request events
                // that follow pass their value from the event.
                ArrayList(liveStreamEventsListeners).forEach { it.onLiveStreamStarting() }
            }
            is DyteEventType.OnLiveStreamStarted -> {
                ArrayList(liveStreamEventsListeners).forEach { it.onLiveStreamStarted() }
            }
            is DyteEventType.OnLiveStreamEnding -> {
                ArrayList(liveStreamEventsListeners).forEach { it.onLiveStreamEnding() }
            }
            is DyteEventType.OnLiveStreamEnded -> {
                ArrayList(liveStreamEventsListeners).forEach { it.onLiveStreamEnded() }
            }
            is DyteEventType.OnLiveStreamErrored -> {
                ArrayList(liveStreamEventsListeners).forEach { it.onLiveStreamErrored() }
            }
            is DyteEventType.OnViewerCountUpdated -> {
                // The count is passed through as the event holds it, with no range check here.
                ArrayList(liveStreamEventsListeners).forEach { it.onViewerCountUpdated(eventType.count) }
            }
            is DyteEventType.OnStageCountUpdated -> {
                ArrayList(liveStreamEventsListeners).forEach { it.onStageCountUpdated(eventType.count) }
            }
            is DyteEventType.OnLiveStreamStageRequestsUpdated -> {
                ArrayList(liveStreamEventsListeners).forEach { it.onStageRequestsUpdated(eventType.requests) }
            }
            else -> {

            }
        }
    }

    /**
     * Appends without a duplicate check. Because dispatch iterates a copy, a listener added during
     * a callback is first notified on the next event.
     */
    override fun addSelfEventListener(selfEventListener: DyteSelfEventsListener) {
        selfEventsListeners.add(selfEventListener)
    }

    /**
     * The contains check is followed by remove, which drops only the first match. A listener added
     * twice therefore stays registered once, and removing an unregistered listener changes
     * nothing.
     */
    override fun removeSelfEventListener(selfEventListener: DyteSelfEventsListener) {
        if (selfEventsListeners.contains(selfEventListener)) {
            selfEventsListeners.remove(selfEventListener)
        }
    }

    override fun addRoomEventListener(roomEventsListener: DyteMeetingRoomEventsListener) {
        roomEventsListeners.add(roomEventsListener)
    }

    override fun removeRoomEventListener(roomEventsListener: DyteMeetingRoomEventsListener) {
        if (roomEventsListeners.contains(roomEventsListener)) {
            roomEventsListeners.remove(roomEventsListener)
        }
    }

    override fun addParticipantEventListener(participantEventsListener: DyteParticipantEventsListener) {
        participantEventsListeners.add(participantEventsListener)
    }

    override fun removeParticipantEventListener(participantEventsListener: DyteParticipantEventsListener) {
        if (participantEventsListeners.contains(participantEventsListener)) {
            participantEventsListeners.remove(participantEventsListener)
        }
    }

    override fun addCameraEventListener(cameraEventsListener: DyteCameraEventsListener) {
        cameraEventsListeners.add(cameraEventsListener)
    }

    override fun removeCameraEventListener(cameraEventsListener: DyteCameraEventsListener) {
        if (cameraEventsListeners.contains(cameraEventsListener)) {
            cameraEventsListeners.remove(cameraEventsListener)
        }
    }

    override fun addMicrophoneEventListener(microphoneEventsListener: DyteMicrophoneEventsListener) {
        microphoneEventsListeners.add(microphoneEventsListener)
    }

    override fun removeMicrophoneEventListener(microphoneEventsListener: DyteMicrophoneEventsListener) {
        if (microphoneEventsListeners.contains(microphoneEventsListener)) {
            microphoneEventsListeners.remove(microphoneEventsListener)
        }
    }

    override fun addPermissionEventListener(permissionEventsListener: DytePermissionEventsListener) {
        permissionEventsListeners.add(permissionEventsListener)
    }

    override fun removePermissionEventListener(permissionEventsListener: DytePermissionEventsListener) {
        if (permissionEventsListeners.contains(permissionEventsListener)) {
            permissionEventsListeners.remove(permissionEventsListener)
        }
    }

    override fun addPluginEventListener(pluginEventsListener: DytePluginEventsListener) {
        pluginEventsListeners.add(pluginEventsListener)
    }

    override fun removePluginEventListener(pluginEventsListener: DytePluginEventsListener) {
        if (pluginEventsListeners.contains(pluginEventsListener)) {
            pluginEventsListeners.remove(pluginEventsListener)
        }
    }

    override fun addLiveStreamEventListener(liveStreamEventListener: DyteLiveStreamEventsListener) {
        liveStreamEventsListeners.add(liveStreamEventListener)
    }

    override fun removeLiveStreamEventListener(liveStreamEventListener: DyteLiveStreamEventsListener) {
        // Removes without a contains check. ArrayList.remove returns false and leaves the list
        // unchanged when the listener is absent, so this behaves like the checked removals above.
        liveStreamEventsListeners.remove(liveStreamEventListener)
    }

    override fun addWaitlistEventListener(waitlistEventListener: DyteWaitlistEventsListener) {
        waitlistEventsListeners.add(waitlistEventListener)
    }

    override fun removeWaitlistEventListener(waitlistEventListener: DyteWaitlistEventsListener) {
        waitlistEventsListeners.remove(waitlistEventListener)
    }

    override fun addWebinarEventListener(webinarEventListener: DyteWebinarEventsListener) {
        webinarEventsListeners.add(webinarEventListener)
    }

    override fun removeWebinarEventListener(webinarEventListener: DyteWebinarEventsListener) {
        webinarEventsListeners.remove(webinarEventListener)
    }

    override fun addChatEventsListener(chatEventsListener: DyteChatEventsListener) {
        chatEventsListeners.add(chatEventsListener)
    }

    override fun removeChatEventsListener(chatEventsListener: DyteChatEventsListener) {
        chatEventsListeners.remove(chatEventsListener)
    }

    override fun addPollEventsListener(pollEventsListener: DytePollEventsListener) {
        pollEventsListeners.add(pollEventsListener)
    }

    override fun removePollEventsListener(pollEventsListener: DytePollEventsListener) {
        pollEventsListeners.remove(pollEventsListener)
    }

    override fun addRecordingEventsListener(recordingEventsListener: DyteRecordingEventsListener) {
        recordingEventsListeners.add(recordingEventsListener)
    }

    override fun removeRecordingEventsListener(recordingEventsListener: DyteRecordingEventsListener) {
        recordingEventsListeners.remove(recordingEventsListener)
    }

    override fun addDataUpdateListener(dataUpdateListener: DyteDataUpdateListener) {
        dataUpdateListeners.add(dataUpdateListener)
    }

    override fun removeDataUpdateListener(dataUpdateListener: DyteDataUpdateListener) {
        dataUpdateListeners.remove(dataUpdateListener)
    }

    /**
     * Builds a fresh list instead of appending in place. For id "p1" holding [A], adding B stores
     * a new [A, B], and adding A again stores another new [A, B] with A kept once. The map entry
     * is therefore replaced on every call, even when its contents do not change.
     */
    override fun addParticipantUpdateListener(
        dyteMeetingParticipant: DyteMeetingParticipant,
        dyteParticipantUpdateListener: DyteParticipantUpdateListener
    ) {
        val updateListeners = participantUpdateListeners[dyteMeetingParticipant.id]
        val list: ArrayList<DyteParticipantUpdateListener> = ArrayList()
        if (updateListeners == null) {
            list.add(dyteParticipantUpdateListener)
        } else {
            list.addAll(updateListeners)
            // Checks the old list rather than the new one, which gives the same answer because the
            // new list starts as a copy of it.
            if (!updateListeners.contains(dyteParticipantUpdateListener)) {
                list.add(dyteParticipantUpdateListener)
            }
        }

        participantUpdateListeners[dyteMeetingParticipant.id] = list
    }

    /**
     * Edits the stored list in place. An id with no entry is left alone, and removing the last
     * listener leaves an empty list under the id rather than dropping the key. Dispatch copies the
     * list first, so a removal made inside a callback takes effect from the next event.
     */
    override fun removeParticipantUpdateListener(
        dyteMeetingParticipant: DyteMeetingParticipant,
        dyteParticipantUpdateListener: DyteParticipantUpdateListener
    ) {
        val updateListeners = participantUpdateListeners[dyteMeetingParticipant.id]
        updateListeners?.remove(dyteParticipantUpdateListener)
    }

    /**
     * Drops the id's whole entry, so later events for that participant skip the per-participant
     * step entirely.
     */
    override fun removeParticipantUpdateListeners(dyteMeetingParticipant: DyteMeetingParticipant) {
        participantUpdateListeners.remove(dyteMeetingParticipant.id)
    }

    /**
     * Clears all fourteen category lists and the per-participant map. The object stays usable, and
     * listeners added afterwards are notified again. Events posted by triggerEvent before this
     * call but run after it find empty collections.
     */
    override fun dispose() {
        selfEventsListeners.clear()
        roomEventsListeners.clear()
        participantEventsListeners.clear()
        cameraEventsListeners.clear()
        microphoneEventsListeners.clear()
        permissionEventsListeners.clear()
        pluginEventsListeners.clear()
        liveStreamEventsListeners.clear()
        waitlistEventsListeners.clear()
        webinarEventsListeners.clear()
        chatEventsListeners.clear()
        pollEventsListeners.clear()
        recordingEventsListeners.clear()
        dataUpdateListeners.clear()
        participantUpdateListeners.clear()
    }

}
