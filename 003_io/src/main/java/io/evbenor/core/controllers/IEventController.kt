/*
 * Manages listener registration for each category of meeting event through matching add and remove
 * pairs. A single triggerEvent entry point takes a DyteEventType and dispatches it to listeners.
 * Participant update listeners differ from the rest: they are registered against one specific
 * participant rather than globally. dispose ends the controller's use.
 */
package io.evbenor.core.controllers

import io.evbenor.core.listeners.DyteCameraEventsListener
import io.evbenor.core.listeners.DyteMeetingRoomEventsListener
import io.evbenor.core.listeners.DyteMicrophoneEventsListener
import io.evbenor.core.listeners.DyteParticipantEventsListener
import io.evbenor.core.listeners.DyteParticipantUpdateListener
import io.evbenor.core.listeners.DytePermissionEventsListener
import io.evbenor.core.listeners.DytePluginEventsListener
import io.evbenor.core.listeners.DyteSelfEventsListener
import io.evbenor.core.models.DyteMeetingParticipant

internal interface IEventController {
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

    /**
     * Scoped to one participant, so removal needs both the same participant and the same listener
     * that were passed here.
     */
    fun addParticipantUpdateListener(
        dyteMeetingParticipant: DyteMeetingParticipant,
        dyteParticipantUpdateListener: DyteParticipantUpdateListener
    )

    fun removeParticipantUpdateListener(
        dyteMeetingParticipant: DyteMeetingParticipant,
        dyteParticipantUpdateListener: DyteParticipantUpdateListener
    )

    /**
     * No return value, so callers cannot tell from the signature what was released.
     */
    fun dispose()
    /**
     * Callers raise events here without knowing which listener categories receive them.
     */
    fun triggerEvent(eventType: DyteEventType)
}
