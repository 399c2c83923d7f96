/*
 * Covers the webinar stage flow: requests to present, host decisions on them, and stage events
 * shared by both sides.
 */
package io.evbenor.core.controllers

internal interface IWebinarController {
    fun joinStage()
    fun leaveStage()

    // participant events.
    fun onRequestedToPresent(requestType: String)

    // self actions.
    fun acceptRequestToPresent()
    fun rejectRequestToPresent()

    // host events.
    fun onRequestToPresentPeerAdded(requestToPresentParticipant: RequestToPresentParticipant)

    // host actions.
    fun acceptRequest(id: String)
    fun acceptAllRequest()
    fun rejectRequest(id: String)
    fun rejectAllRequest()

    // local state.
    val isPresenting: Boolean

    // shared events.
    fun onPeerAddedToStage(peerId: String)
    fun onPeerRejectedToStage(peerId: String)
    fun onStoppedPresenting()
}
