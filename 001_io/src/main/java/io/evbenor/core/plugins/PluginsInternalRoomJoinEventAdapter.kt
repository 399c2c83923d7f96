/*
 * Forwards room-join callbacks from InternalEvents to a single plugin listener. Adding a listener
 * replaces any earlier one, and removeListener clears it. On a room join, the default handling
 * runs first and the listener is notified only if one is set.
 */
package io.evbenor.core.plugins

import io.evbenor.core.events.InternalEvents
import io.evbenor.core.socket.events.payloadmodel.outbound.WebSocketJoinRoomModel

class PluginsInternalRoomJoinEventAdapter : PluginsInternalRoomJoinListenerStore, InternalEvents {

    private var listener: PluginsInternalRoomJoinListener? = null
    override fun addListener(listener: PluginsInternalRoomJoinListener) {
        this.listener = listener
    }

    override fun removeListener() {
        listener=null
    }

    override fun onRoomJoined(webSocketJoinRoomModel: WebSocketJoinRoomModel) {
        super.onRoomJoined(webSocketJoinRoomModel)
        listener?.onRoomJoined()
    }
}
