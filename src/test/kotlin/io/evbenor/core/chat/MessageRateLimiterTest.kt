/*
 * Walks one limiter through a window of 2 messages per interval of 1: two checks pass, the third
 * is refused, then the test waits for the reset flow before a check passes again.
 */
package io.evbenor.core.chat

import io.evbenor.core.chat.MessageRateLimiter.RateLimitCheckResult
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The chat's rate limit: at most maxMessages per interval, then a reset once the window passes. */
@RunWith(RobolectricTestRunner::class)
class MessageRateLimiterTest {
    @Test
    fun breachesPastTheLimitAndResetsAfterTheInterval() = runBlocking {
        val limiter = MessageRateLimiter()
        // A limit of zero messages must be rejected; only the failure is checked, not the
        // exception type.
        assertTrue(runCatching { limiter.setRateLimit(0, 1) }.isFailure)
        limiter.setRateLimit(2, 1)
        assertEquals(RateLimitCheckResult.Allowed, limiter.checkRateLimit())
        assertEquals(RateLimitCheckResult.Allowed, limiter.checkRateLimit())
        // The third check within one window breaches, and its LimitBreached must carry 1 here.
        assertEquals(RateLimitCheckResult.LimitBreached(1), limiter.checkRateLimit())
        // Waits at most 3000 ms for the first reset emission; only after that does a check pass
        // again.
        withTimeout(3000) { limiter.rateLimitResetEvent.first() }
        assertEquals(RateLimitCheckResult.Allowed, limiter.checkRateLimit())
    }
}
