/*
 * Builds up to two uppercase initials from a display name.
 */
package io.evbenor.core

internal object Utils {

    fun getInitialsFromName(name: String): String {
        val trimmedName = name.trim()
        return when {
            // A blank or whitespace-only name falls back to the placeholder "NN".
            trimmedName.isBlank() -> {
                "NN"
            }

            trimmedName.length < 2 -> {
                trimmedName.first().toString().uppercase()
            }

            else -> {
                // Splits on single spaces and uses the first and last words, e.g. "john smith"
                // gives "JS"; a single word such as "jo" gives "JO", and "x" gives "X".
                val subNames = trimmedName.split(" ")
                if (subNames.size >= 2) {
                    "${subNames.first().first()}${subNames.last().first()}".uppercase()
                } else {
                    subNames.first().substring(0, 2).uppercase()
                }
            }
        }
    }
}
