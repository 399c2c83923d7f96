/*
 * Callbacks about the local participant: joining, leaving and disconnecting from the room, audio,
 * video and device state, proximity, wait-list and stage status, removal and room messages. Every
 * method has an empty default, so implementers override only what they need.
 */
package io.evbenor.core.listeners

import io.evbenor.core.controllers.StageStatus
import io.evbenor.core.models.DyteSelfParticipant
import io.evbenor.core.models.WaitListStatus

interface DyteSelfEventsListener {
    fun onMeetingRoomJoinStarted() {}
    fun onMeetingRoomJoined() {}
    fun onMeetingRoomJoinFailed(exception: Exception) {}
    fun onMeetingRoomLeaveStarted() {}
    fun onMeetingRoomLeft() {}
    fun onMeetingRoomDisconnected() {}
    fun onMeetingRoomJoinedWithoutCameraPermission() {}
    fun onMeetingRoomJoinedWithoutMicPermission() {}
    fun onAudioUpdate(audioEnabled: Boolean) {}
    fun onVideoUpdate(videoEnabled: Boolean) {}
    fun onAudioDevicesUpdated() {}
    fun onProximityChanged(isNear: Boolean) {}
    fun onWaitListStatusUpdate(waitListStatus: WaitListStatus) {}
    /**
     * Receives the whole DyteSelfParticipant object rather than a single changed field.
     */
    fun onUpdate(participant: DyteSelfParticipant) {}
    fun onRemovedFromMeeting() {}
    fun onRoomMessage(message: String) {}
    fun onStageStatusUpdated(stageStatus: StageStatus) {}
}
