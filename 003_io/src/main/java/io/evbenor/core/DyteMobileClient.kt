/*
 * Implements the client interface as a thin facade over one Controller built from the platform
 * utilities provider. Every feature getter, lifecycle call and listener registration forwards to
 * that controller, so the meeting state and listener lists live there. The only state kept in this
 * class is the room state field, which leaveRoom moves through LEAVING to LEFT. Plugin listeners
 * differ from the other kinds in being routed through the controller's event controller.
 */
package io.evbenor.core

import io.evbenor.core.controllers.Controller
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
import io.evbenor.core.models.MeetingRoomState
import io.evbenor.core.platform.IDytePlatformUtilsProvider

class DyteMobileClient(private val dytePlatformUtilsProvider: IDytePlatformUtilsProvider) :
  IDyteClient {
  /**
   * Created with the same provider the client receives; every call in this class reaches the
   * meeting through this one instance.
   */
  private var controller = Controller(dytePlatformUtilsProvider)
  /**
   * Starts at NONE; only leaveRoom changes it in this class.
   */
  private var meetingRoomState: MeetingRoomState = MeetingRoomState.NONE

  /**
   * Returns whatever the controller currently holds for the local participant; the getters below
   * follow the same pattern for participants, chat, recording, polls, meta, plugins and webinar.
   */
  override fun getLocalUser(): DyteSelfParticipant {
    return controller.self
  }

  override fun getParticipants(): DyteRoomParticipants {
    return controller.meetingParticipant
  }
  
  override fun getChat() : DyteChat{
    return controller.chat
  }
  
  override fun getRecording(): DyteRecording {
    return controller.recording
  }

  override fun getPolls(): DytePoll {
    return controller.polls
  }

  override fun getMeta(): DyteMeta {
    return controller.meta
  }

  override fun getPlugins(): DytePlugins {
    return controller.plugins
  }

  override fun getWebinar(): DyteWebinar {
    return controller.webinar
  }

  /**
   * Two overloads accept the two meeting info types; both hand the info straight to the
   * controller's matching init.
   */
  override fun init(dyteMeetingInfo: DyteMeetingInfo) {
    controller.init(dyteMeetingInfo)
  }

  override fun init(dyteMeetingInfo: DyteMeetingInfoV2) {
    controller.init(dyteMeetingInfo)
  }

  override fun joinRoom() {
    controller.joinRoom()
  }

  /**
   * The state becomes LEAVING before the controller leaves and LEFT only after its leaveRoom
   * returns, so if that call throws, the field stays at LEAVING.
   */
  override fun leaveRoom() {
    meetingRoomState = MeetingRoomState.LEAVING
    controller.leaveRoom()
    meetingRoomState = MeetingRoomState.LEFT
  }

  /**
   * Room, self, participant and camera listeners go straight to the controller's own add and
   * remove methods.
   */
  override fun addMeetingRoomEventsListener(meetingRoomEventsListener: DyteMeetingRoomEventsListener) {
    controller.addMeetingRoomEventsListener(meetingRoomEventsListener)
  }

  override fun removeMeetingRoomEventsListener(meetingRoomEventsListener: DyteMeetingRoomEventsListener) {
    controller.removeMeetingRoomEventsListener(meetingRoomEventsListener)
  }

  override fun addSelfEventsListener(selfEventsListener: DyteSelfEventsListener) {
    controller.addSelfEventsListener(selfEventsListener)
  }

  override fun removeSelfEventsListener(selfEventsListener: DyteSelfEventsListener) {
    controller.removeSelfEventsListener(selfEventsListener)
  }

  override fun addParticipantEventsListener(participantEventsListener: DyteParticipantEventsListener) {
    controller.addParticipantEventsListener(participantEventsListener)
  }

  override fun removeParticipantEventsListener(participantEventsListener: DyteParticipantEventsListener) {
    controller.removeParticipantEventsListener(participantEventsListener)
  }

  override fun addCameraEventsListener(cameraEventsListener: DyteCameraEventsListener) {
    controller.addCameraEventsListener(cameraEventsListener)
  }

  override fun removeCameraEventsListener(cameraEventsListener: DyteCameraEventsListener) {
    controller.removeCameraEventsListener(cameraEventsListener)
  }

  /**
   * Plugin listeners go to the controller's event controller instead, under method names without
   * the plural Events.
   */
  override fun addPluginEventsListener(pluginEventsListener: DytePluginEventsListener) {
    controller.eventController.addPluginEventListener(pluginEventsListener)
  }

  override fun removePluginEventsListener(pluginEventsListener: DytePluginEventsListener) {
    controller.eventController.removePluginEventListener(pluginEventsListener)
  }
}
