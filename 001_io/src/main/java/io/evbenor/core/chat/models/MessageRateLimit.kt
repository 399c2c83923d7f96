/*
 * Pairs a maximum message count with an interval length in seconds.
 */
package io.evbenor.core.chat.models

internal data class MessageRateLimit(val maxMessages: Int, val intervalInSeconds: Long)
