/*
 * Webinar stage callbacks, all with empty defaults so implementers override only what they need.
 * Three take no argument, and the other five each pass the RequestToPresentParticipant concerned.
 */
package io.evbenor.core.listeners

import io.evbenor.core.controllers.RequestToPresentParticipant

interface DyteWebinarEventsListener {
    fun onPresentRequestReceived() {}
    fun onAddedToStage() {}
    fun onRemovedFromStage() {}
    fun onPresetRequestAdded(participant: RequestToPresentParticipant) {}
    fun onPresentRequestClosed(participant: RequestToPresentParticipant) {}
    fun onPresetRequestAccepted(participant: RequestToPresentParticipant) {}
    fun onPresetRequestRejected(participant: RequestToPresentParticipant) {}
    fun onPresetRequestWithdrawn(participant: RequestToPresentParticipant) {}
}
