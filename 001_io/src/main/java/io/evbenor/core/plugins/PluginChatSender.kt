/*
 * A single suspending call, so senders must run inside a coroutine.
 */
package io.evbenor.core.plugins

/**
 * Lets a plugin post a text message to the meeting chat.
 */
internal interface PluginChatSender {
    suspend fun sendTextMessageFromPlugin(message: String)
}
