package io.evbenor.core.listeners

import io.evbenor.core.chat.models.ChatChannel
import io.evbenor.core.feat.DyteChatMessage

/**
 * Provides event triggered in relation to chat channels
 */

interface DyteChatChannelEventsListener: ExternalEventListener {
    /**
     * Called when a channel is added to dyte channel collection
     */
    fun onChatChannelCreated(channel: ChatChannel) {}

    /**
     * Called when channel's information is updated, for example when channel's name is modified
     */
    fun onChatChannelUpdated(channel: ChatChannel) {}

    /**
     * Called with a list of updated channels
     */
    fun onChatChannelUpdates(channels: List<ChatChannel>) {}

    /**
     *
     * Called when a new chat message is received
     * messages sent from self is also received here
     * if you are intentional with calling this, create a new [ChatChannel] object with given [channelId]
     */
    fun onNewChannelMessage(channelId: String, message: DyteChatMessage) {}

}
