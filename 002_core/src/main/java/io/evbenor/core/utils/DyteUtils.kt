/*
 * Maps each DyteMeetingType to whether it can produce audio and whether it can produce video, as
 * extension properties scoped to DyteUtils.
 */
package io.evbenor.core.utils

import io.evbenor.core.models.DyteMeetingType
import io.evbenor.core.models.DyteMeetingType.AUDIO_ROOM
import io.evbenor.core.models.DyteMeetingType.CHAT
import io.evbenor.core.models.DyteMeetingType.GROUP_CALL
import io.evbenor.core.models.DyteMeetingType.LIVESTREAM
import io.evbenor.core.models.DyteMeetingType.WEBINAR

internal object DyteUtils {
    internal val DyteMeetingType.supportsAudioProduction: Boolean
        get() = when (this) {
            GROUP_CALL,
            WEBINAR,
            AUDIO_ROOM,
            LIVESTREAM,
                -> true

            // CHAT is the only type that produces neither audio nor video.
            CHAT -> false
        }

    internal val DyteMeetingType.supportsVideoProduction: Boolean
        get() = when (this) {
            GROUP_CALL,
            WEBINAR,
            LIVESTREAM,
                -> true

            // AUDIO_ROOM produces audio but no video. Both mappings list every enum value with no
            // else branch, so a new type fails compilation until it is added to each.
            AUDIO_ROOM,
            CHAT,
                -> false
        }
}
