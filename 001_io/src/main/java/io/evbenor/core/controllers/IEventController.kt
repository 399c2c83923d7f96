/*
 * Declares a registry where callers subscribe to and unsubscribe from each category of meeting
 * event. Each listener type has a matching add and remove pair, so anything registered should
 * later be removed with the same instance through its paired method. Participant update listeners
 * are the exception: they are keyed by a participant, and a maintainer must keep that participant
 * and listener together. triggerEvent fires an event by type alone, and dispose acts on the
 * controller as a whole.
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

interface IEventController {
    /**
     * The remove counterpart below takes the same listener type, so a caller must keep the
     * instance it added in order to unregister it.
     */
    fun addSelfEventListener(selfEventListener: DyteSelfEventsListener)
    fun removeSelfEventListener(selfEventListener: DyteSelfEventsListener)

    fun addRoomEventListener(roomEventsListener: DyteMeetingRoomEventsListener)
    fun removeRoomEventListener(roomEventsListener: DyteMeetingRoomEventsListener)

    fun addParticipantEventListener(participantEventsListener: DyteParticipantEventsListener)
    fun removeParticipantEventListener(participantEventsListener: DyteParticipantEventsListener)

    fun addCameraEventListener(cameraEventsListener: DyteCameraEventsListener)
    fun removeCameraEventListener(cameraEventsListener: DyteCameraEventsListener)

    fun addMicrophoneEventListener(microphoneEventsListener: DyteMicrophoneEventsListener)
    fun removeMicrophoneEventListener(microphoneEventsListener: DyteMicrophoneEventsListener)

    fun addPermissionEventListener(permissionEventsListener: DytePermissionEventsListener)
    fun removePermissionEventListener(permissionEventsListener: DytePermissionEventsListener)

    fun addPluginEventListener(pluginEventsListener: DytePluginEventsListener)
    fun removePluginEventListener(pluginEventsListener: DytePluginEventsListener)

    fun addLiveStreamEventListener(liveStreamEventsListener: DyteLiveStreamEventsListener)
    fun removeLiveStreamEventListener(liveStreamEventsListener: DyteLiveStreamEventsListener)

    fun addWaitlistEventListener(waitlistEventsListener: DyteWaitlistEventsListener)
    fun removeWaitlistEventListener(waitlistEventsListener: DyteWaitlistEventsListener)

    fun addWebinarEventListener(webinarEventsListener: DyteWebinarEventsListener)
    fun removeWebinarEventListener(webinarEventsListener: DyteWebinarEventsListener)

    /**
     * Unlike the other pairs, registration is scoped to one participant object, so the same
     * listener can be attached to several participants independently.
     */
    fun addParticipantUpdateListener(dyteMeetingParticipant: DyteMeetingParticipant, dyteParticipantUpdateListener: DyteParticipantUpdateListener)
    /**
     * Removal needs both the participant and the listener that were passed to
     * addParticipantUpdateListener; passing only one of them is not possible.
     */
    fun removeParticipantUpdateListener(dyteMeetingParticipant: DyteMeetingParticipant, dyteParticipantUpdateListener: DyteParticipantUpdateListener)
    /**
     * Drops every update listener registered for the given participant at once, without the caller
     * having to hold each listener.
     */
    fun removeParticipantUpdateListeners(dyteMeetingParticipant: DyteMeetingParticipant)

    /**
     * From here the method names use "EventsListener" where the earlier pairs use "EventListener",
     * so callers must use these exact spellings.
     */
    fun addChatEventsListener(chatEventsListener: DyteChatEventsListener)
    fun removeChatEventsListener(chatEventsListener: DyteChatEventsListener)

    fun addPollEventsListener(pollEventsListener: DytePollEventsListener)
    fun removePollEventsListener(pollEventsListener: DytePollEventsListener)

    fun addRecordingEventsListener(recordingEventsListener: DyteRecordingEventsListener)
    fun removeRecordingEventsListener(recordingEventsListener: DyteRecordingEventsListener)


    fun addDataUpdateListener(dataUpdateListener: DyteDataUpdateListener)
    fun removeDataUpdateListener(dataUpdateListener: DyteDataUpdateListener)



    /**
     * Takes no arguments, so it acts on all registrations at once rather than on one listener.
     */
    fun dispose()


    /**
     * Carries only a DyteEventType and no payload, so what it fires is chosen by the type value
     * alone.
     */
    fun triggerEvent(eventType: DyteEventType)

}
