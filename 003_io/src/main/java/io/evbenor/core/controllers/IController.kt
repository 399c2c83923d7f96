/*
 * Declares the top-level meeting controller: setup from either of two meeting-info types, joining
 * and leaving the room, one getter per meeting model, and an add/remove pair for each of four
 * listener types.
 */
package io.evbenor.core.controllers

import io.evbenor.core.listeners.DyteCameraEventsListener
import io.evbenor.core.listeners.DyteMeetingRoomEventsListener
import io.evbenor.core.listeners.DyteParticipantEventsListener
import io.evbenor.core.listeners.DyteSelfEventsListener
import io.evbenor.core.models.DyteChat
import io.evbenor.core.models.DyteMeetingInfo
import io.evbenor.core.models.DyteMeetingInfoV2
import io.evbenor.core.models.DyteMeta
import io.evbenor.core.models.DytePlugins
import io.evbenor.core.models.DytePoll
import io.evbenor.core.models.DyteRecording
import io.evbenor.core.models.DyteRoomParticipants
import io.evbenor.core.models.DyteSelfParticipant
import io.evbenor.core.models.DyteWebinar

internal interface IController {

    /**
     * There are two init overloads, one per meeting-info type. init and joinRoom are separate
     * calls, and this interface does not enforce any order between them.
     */
    fun init(dyteMeetingInfoV2: DyteMeetingInfoV2)
    fun init(dyteMeetingInfo: DyteMeetingInfo)
    fun joinRoom()
    fun leaveRoom()
    /**
     * The getters from here to getWebinar return models, not controllers, so callers never reach
     * the internal controllers through this interface.
     */
    fun getSelf(): DyteSelfParticipant

    fun getRecording(): DyteRecording

    fun getMeetingParticipant(): DyteRoomParticipants

    fun getChat(): DyteChat

    fun getPolls(): DytePoll

    fun getMeta(): DyteMeta

    fun getPlugins(): DytePlugins

    fun getWebinar(): DyteWebinar

    /**
     * Listeners are added and removed by instance, with one matching pair for each listener type.
     */
    fun addMeetingRoomEventsListener(meetingRoomEventsListener: DyteMeetingRoomEventsListener)

    fun removeMeetingRoomEventsListener(meetingRoomEventsListener: DyteMeetingRoomEventsListener)

    fun addSelfEventsListener(selfEventsListener: DyteSelfEventsListener)

    fun removeSelfEventsListener(selfEventsListener: DyteSelfEventsListener)

    fun addParticipantEventsListener(participantEventsListener: DyteParticipantEventsListener)

    fun removeParticipantEventsListener(participantEventsListener: DyteParticipantEventsListener)

    fun addCameraEventsListener(cameraEventsListener: DyteCameraEventsListener)

    fun removeCameraEventsListener(cameraEventsListener: DyteCameraEventsListener)
}
