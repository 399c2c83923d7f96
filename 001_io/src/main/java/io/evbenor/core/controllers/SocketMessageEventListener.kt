package io.evbenor.core.controllers

import io.evbenor.core.socket.events.payloadmodel.InboundMeetingEvent

/**
 * SocketIo Message event listener interface.
 */
interface SocketMessageEventListener {
    /**
     * Called on the serial event thread; suspending here holds back later dispatches.
     */
    suspend fun onMessageEvent(event: InboundMeetingEvent)
}
