/*
 * Maps each meeting type to whether it produces audio and video, using when expressions that cover
 * every enum value.
 */
package io.evbenor.core.utils

import io.evbenor.core.models.DyteMeetingType

internal object DyteUtils {
    /**
     * Every type except CHAT produces audio. With no else branch, adding a new enum value will not
     * compile until it is handled here.
     */
    internal val DyteMeetingType.supportsAudioProduction: Boolean
        get() =
            when (this) {
                DyteMeetingType.GROUP_CALL -> true
                DyteMeetingType.WEBINAR -> true
                DyteMeetingType.CHAT -> false
                DyteMeetingType.AUDIO_ROOM -> true
                DyteMeetingType.LIVESTREAM -> true
            }

    /**
     * Only GROUP_CALL, WEBINAR and LIVESTREAM produce video, so AUDIO_ROOM is audio-only.
     */
    internal val DyteMeetingType.supportsVideoProduction: Boolean
        get() =
            when (this) {
                DyteMeetingType.GROUP_CALL -> true
                DyteMeetingType.WEBINAR -> true
                DyteMeetingType.CHAT -> false
                DyteMeetingType.AUDIO_ROOM -> false
                DyteMeetingType.LIVESTREAM -> true
            }
}
