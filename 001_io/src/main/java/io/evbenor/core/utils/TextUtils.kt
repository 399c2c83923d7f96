package io.evbenor.core.utils

import android.icu.text.BreakIterator
import android.os.Build

/**
 * Utility object for text-related operations, particularly for grapheme-aware string handling.
 *
 * This object provides functions to accurately measure and truncate strings based on
 * user-perceived characters (graphemes) rather than UTF-16 char count. This is crucial for
 * handling complex Unicode characters like emojis or combining marks correctly.
 *
 * Below API level 24 the plain char count is used instead.
 */
internal object TextUtils {
    /**
     * Gets the length of the string based on user-perceived characters (graphemes).
     * This accurately counts visual characters, including complex emojis and combining marks
     */
    val String.userPerceivedLength: Int
        get() {
            // BreakIterator from android.icu exists only from API 24, so older devices fall back
            // to UTF-16 units, counting a surrogate-pair emoji as 2.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                return this.length
            }

            val breakIterator = BreakIterator.getCharacterInstance()
            breakIterator.setText(this)

            var count = 0
            // Each boundary after the start ends one grapheme, so the number of next calls equals
            // the grapheme count; an empty string gives 0.
            while (breakIterator.next() != BreakIterator.DONE) {
                count++
            }
            return count
        }

    /**
     * Truncates the string to the specified maximum number of graphemes. This method
     * carefully truncates the string without breaking up grapheme clusters, ensuring that complex
     * Unicode characters like emojis are not split in the middle.
     */
    fun String.truncateToUserPerceivedLength(maxLength: Int): String {
        // Zero or negative limits give an empty string rather than an exception from substring.
        if (maxLength <= 0) return ""

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            // On old devices this cut can split a surrogate pair or combining sequence.
            return this.substring(0, minOf(maxLength, this.length))
        }

        val breakIterator = BreakIterator.getCharacterInstance()
        breakIterator.setText(this)

        var count = 0
        var lastBoundary = 0
        // Stops at the end of text or once count passes maxLength; lastBoundary holds the end of
        // the last grapheme that fits, so limit 2 on "a👍b" keeps "a👍".
        while (breakIterator.next() != BreakIterator.DONE && ++count <= maxLength) {
            lastBoundary = breakIterator.current()
        }

        return this.substring(0, lastBoundary)
    }
}
