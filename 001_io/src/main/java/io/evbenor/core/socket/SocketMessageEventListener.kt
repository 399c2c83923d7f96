/*
 * Receives parsed inbound meeting events through a callback that may suspend.
 */
package io.evbenor.core.socket

import io.evbenor.core.socket.events.payloadmodel.InboundMeetingEvent

interface SocketMessageEventListener {

    suspend fun onMessageEvent(event: InboundMeetingEvent)
}
