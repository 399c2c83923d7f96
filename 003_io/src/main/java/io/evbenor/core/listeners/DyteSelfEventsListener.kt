package io.evbenor.core.listeners

import io.evbenor.core.models.DyteMeetingParticipant
import io.evbenor.core.models.WaitListStatus

/**
 * Callbacks about this device's own participant, all optional through empty defaults. The audio
 * and video toggles pass only the new flag, because the subject is always self. Joining without
 * camera or mic permission has its own callbacks, separate from the ordinary joined event.
 * Waiting-list changes arrive as a WaitListStatus value. Webinar present requests and stopping
 * presenting are also reported here.
 */
interface DyteSelfEventsListener {
    /** Callback for when the media connection has been initiated and the WebSocket connection
     * successfully established.*/
    fun onMeetingRoomJoinStarted() {}

    /** Callback for when media connection fails.*/
    fun onMeetingRoomJoinFailed(exception: Exception) {}

    /** Callback for when the media connection has been established.*/
    fun onMeetingRoomJoined() {}

    /** Callback for when self starts leaving the room.*/
    fun onMeetingRoomLeaveStarted() {}

    /** Callback for when self leaves the room.*/
    fun onMeetingRoomLeft() {}

    /** Callback for when the websocket connection gets dropped for self.*/
    fun onMeetingRoomDisconnected() {}

    /** Callback for when self joins the room successfully
     * without permission to access the camera.*/
    fun onMeetingRoomJoinedWithoutCameraPermission() {}

    /** Callback for when self joins the room successfully
     * without permission to access the mic.*/
    fun onMeetingRoomJoinedWithoutMicPermission() {}

    /** Callback for when audio is toggled.*/
    fun onAudioUpdate(audioEnabled: Boolean) {}

    /** Callback for when video is toggled.*/
    fun onVideoUpdate(videoEnabled: Boolean) {}

    /** Callback for when the available audio devices are updated.*/
    fun onAudioDevicesUpdated() {}

    /** Callback for when proximity is updated.*/
    fun onProximityChanged(isNear: Boolean) {}

    /** Callback for when the waitList status is updated.*/
    fun onWaitListStatusUpdate(waitListStatus: WaitListStatus) {}

    /** Callback for when there are some updates for the self participant.
     * [DyteMeetingParticipant] */
    fun onUpdate(participant: DyteMeetingParticipant) {}

    /**
     * Callback for when self receives a request to present in a webinar.
     */
    fun onWebinarPresentRequestReceived() {}

    /**
     * Callback for when self stops presenting.
     */
    fun onStoppedPresenting() {}
}
