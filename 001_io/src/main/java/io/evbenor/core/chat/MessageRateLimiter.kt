/*
 * Keeps the send times of recently allowed messages in a deque, oldest first. checkRateLimit drops
 * the expired times, then either records the new send or reports a breach. A breach stores its
 * reset time in breachedUntil, and rateLimitResetEvent waits until that time before it emits.
 */
package io.evbenor.core.chat

import io.evbenor.core.chat.models.MessageRateLimit
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.transformLatest

/**
 * Sliding-window limit on sent chat messages: at most maxMessages within any intervalInSeconds.
 * After a breach, rateLimitResetEvent emits once the oldest counted message leaves the window.
 */
internal class MessageRateLimiter {
    sealed interface RateLimitCheckResult {
        object Allowed : RateLimitCheckResult
        data class LimitBreached(val secondsUntilReset: Long) : RateLimitCheckResult
    }

    private var rateLimit = MessageRateLimit(DEFAULT_MAX_MESSAGES, DEFAULT_INTERVAL_SECONDS)
    private val sentAt = ArrayDeque<Long>()
    private val breachedUntil = MutableStateFlow<Long?>(null)

    /**
     * transformLatest restarts the wait when a new reset time arrives. A reset time already in the
     * past gives a non-positive delay, which returns at once.
     */
    @OptIn(kotlinx.coroutines.ExperimentalCoroutinesApi::class)
    val rateLimitResetEvent: Flow<Unit> = breachedUntil.filterNotNull().transformLatest { until ->
        delay(until - System.currentTimeMillis())
        breachedUntil.compareAndSet(until, null)
        emit(Unit)
    }

    @Synchronized
    fun checkRateLimit(): RateLimitCheckResult {
        val now = System.currentTimeMillis()
        val intervalMs = rateLimit.intervalInSeconds * 1000
        // A send exactly one interval old has left the window: with 60 s, a send at t=0 is dropped
        // when now=60000.
        while (sentAt.isNotEmpty() && sentAt.first() <= now - intervalMs) sentAt.removeFirst()
        if (sentAt.size >= rateLimit.maxMessages) {
            val resetAt = sentAt.first() + intervalMs
            // While the oldest send is unchanged, every breached check sets the same reset time.
            // StateFlow ignores equal values, so the wait is not restarted.
            breachedUntil.value = resetAt
            // Rounds up to whole seconds: 1500 ms left gives (1500 + 999) / 1000 = 2.
            return RateLimitCheckResult.LimitBreached((resetAt - now + 999) / 1000)
        }
        sentAt.addLast(now)
        return RateLimitCheckResult.Allowed
    }

    @Synchronized
    fun setRateLimit(maxMessages: Int, intervalInSeconds: Long) {
        require(maxMessages > 0) { "maxMessages must be greater than 0" }
        require(intervalInSeconds > 0) { "intervalInSeconds must be greater than 0" }
        rateLimit = MessageRateLimit(maxMessages, intervalInSeconds)
    }

    fun getRateLimit(): MessageRateLimit = rateLimit

    private companion object {
        const val DEFAULT_MAX_MESSAGES = 180
        const val DEFAULT_INTERVAL_SECONDS = 60L
    }
}
