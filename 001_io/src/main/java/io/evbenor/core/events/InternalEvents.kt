/*
 * Every event method has an empty default body, so an emitter can call any of them on any
 * listener, and listeners that ignore an event need no code. Only onRoomJoined carries data.
 */
package io.evbenor.core.events

import io.evbenor.core.listeners.EventListener
import io.evbenor.core.socket.events.payloadmodel.outbound.WebSocketJoinRoomModel

/**
 * Events the SDK's own controllers pass each other through an EventEmitter; each implementer
 * overrides only the ones it reacts to.
 */
internal interface InternalEvents : EventListener {
    fun onRoomJoined(webSocketJoinRoomModel: WebSocketJoinRoomModel) {}
    fun connectToRoomNode() {}
    fun disconnectFromRoomNode() {}
    fun createProducers() {}
    fun closeProducers() {}
    fun onWaitingRequestAccepted() {}
    fun onWaitingRequestRejected() {}
    fun onUpdateAllPermissions() {}
}
