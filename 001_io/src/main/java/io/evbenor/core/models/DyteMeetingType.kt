/*
 * Lists the meeting kinds; the view-type string must match a constant name exactly, or valueOf
 * throws IllegalArgumentException.
 */
package io.evbenor.core.models

enum class DyteMeetingType {
    GROUP_CALL,
    WEBINAR,
    LIVESTREAM,
    CHAT,
    AUDIO_ROOM;

    companion object {
        fun fromViewTypeString(viewType: String): DyteMeetingType {
            return valueOf(viewType)
        }
    }
}
