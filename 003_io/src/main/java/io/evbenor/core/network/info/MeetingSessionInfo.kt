/*
 * Holds a meeting's title and its room node link as plain values.
 */
package io.evbenor.core.network.info

data class MeetingSessionInfo(
        val title: String,
        val roomNodeLink: String,
)
