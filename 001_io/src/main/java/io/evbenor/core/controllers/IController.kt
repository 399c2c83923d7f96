/*
 * Declares the meeting lifecycle: setup from either meeting-info model, joining with or without
 * callbacks, leaving and releasing, plus the feature objects reached afterwards.
 */
package io.evbenor.core.controllers

import io.evbenor.core.feat.DyteChat
import io.evbenor.core.feat.DyteLiveStream
import io.evbenor.core.feat.DyteMeta
import io.evbenor.core.feat.DytePlugins
import io.evbenor.core.feat.DytePoll
import io.evbenor.core.feat.DyteRecording
import io.evbenor.core.feat.DyteWebinar
import io.evbenor.core.models.DyteMeetingInfo
import io.evbenor.core.models.DyteMeetingInfoV2
import io.evbenor.core.models.DyteRoomParticipants
import io.evbenor.core.models.DyteSelfParticipant

internal interface IController {
    suspend fun init (dyteMeetingInfoV2: DyteMeetingInfoV2)
    suspend fun init(dyteMeetingInfo: DyteMeetingInfo)
    suspend fun joinRoom()
    /**
     * Overload that takes separate success and failure callbacks instead of leaving the outcome to
     * the caller.
     */
    suspend fun joinRoom(onRoomJoined: () -> Unit, onRoomJoinFailed: () -> Unit)
    suspend fun leaveRoom()

    /**
     * Listed apart from leaveRoom, so ending the session and freeing resources are separate calls.
     */
    suspend fun release()
    /**
     * The feature objects used to reach self, participants, chat, polls, plugins, recording,
     * webinar and live stream.
     */
    val self: DyteSelfParticipant
    val recording: DyteRecording
    val meetingParticipant: DyteRoomParticipants
    val chat: DyteChat
    val polls: DytePoll
    val meta: DyteMeta
    val plugins: DytePlugins
    val webinar: DyteWebinar
    val liveStream: DyteLiveStream
}
