/*
 * Declares the contract a meeting client offers: set up with meeting info, enter and leave the
 * room, reach each feature object, and add or remove listeners by event kind. An implementation
 * such as the mobile client can keep all the work in a controller behind these calls.
 */
package io.evbenor.core

import io.evbenor.core.listeners.DyteCameraEventsListener
import io.evbenor.core.listeners.DyteMeetingRoomEventsListener
import io.evbenor.core.listeners.DyteParticipantEventsListener
import io.evbenor.core.listeners.DytePluginEventsListener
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

interface IDyteClient {
  /**
   * Overloaded for the two meeting info types, so callers pass whichever shape they hold.
   */
  fun init(dyteMeetingInfo: DyteMeetingInfo)
  fun init(dyteMeetingInfo: DyteMeetingInfoV2)
  fun joinRoom()
  fun leaveRoom()

  /**
   * Each getter takes no arguments and returns one feature object of the meeting.
   */
  fun getLocalUser(): DyteSelfParticipant
  fun getParticipants(): DyteRoomParticipants
  fun getChat() : DyteChat
  fun getRecording(): DyteRecording
  fun getPolls(): DytePoll
  fun getMeta(): DyteMeta
  fun getPlugins(): DytePlugins
  fun getWebinar(): DyteWebinar

  /**
   * Listeners come in add and remove pairs, one pair per event kind.
   */
  fun addMeetingRoomEventsListener(meetingRoomEventsListener: DyteMeetingRoomEventsListener)
  fun removeMeetingRoomEventsListener(meetingRoomEventsListener: DyteMeetingRoomEventsListener)
  fun addSelfEventsListener(selfEventsListener: DyteSelfEventsListener)
  fun removeSelfEventsListener(selfEventsListener: DyteSelfEventsListener)
  fun addParticipantEventsListener(participantEventsListener: DyteParticipantEventsListener)
  fun removeParticipantEventsListener(participantEventsListener: DyteParticipantEventsListener)
  fun addCameraEventsListener(cameraEventsListener: DyteCameraEventsListener)
  fun removeCameraEventsListener(cameraEventsListener: DyteCameraEventsListener)
  fun addPluginEventsListener(pluginEventsListener: DytePluginEventsListener)
  fun removePluginEventsListener(pluginEventsListener: DytePluginEventsListener)
}
