/*
 * Chat callbacks for the full list, a single new message and a rate-limit reset, all with empty
 * defaults.
 */
package io.evbenor.core.listeners

import io.evbenor.core.feat.DyteChatMessage

interface DyteChatEventsListener : ExternalEventListener {
    fun onChatUpdates(messages: List<DyteChatMessage>) {}
    fun onNewChatMessage(message: DyteChatMessage) {}
    fun onMessageRateLimitReset() {}
}
