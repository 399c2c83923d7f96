/*
 * Checks the two TextUtils extensions on a string of four UTF-16 chars but three graphemes.
 */
package io.evbenor.core.utils

import io.evbenor.core.utils.TextUtils.truncateToUserPerceivedLength
import io.evbenor.core.utils.TextUtils.userPerceivedLength
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The chat's character limit counts and cuts graphemes, never halves of one. */
@RunWith(RobolectricTestRunner::class)
class TextUtilsTest {
    @Test
    fun countsAndCutsWholeGraphemes() {
        val text = "a\uD83D\uDC4Db" // a, thumbs up (a surrogate pair), b
        assertEquals(3, text.userPerceivedLength)
        // Keeps both halves of the surrogate pair: three chars for two graphemes.
        assertEquals("a\uD83D\uDC4D", text.truncateToUserPerceivedLength(2))
        assertEquals("", text.truncateToUserPerceivedLength(0))
    }
}
