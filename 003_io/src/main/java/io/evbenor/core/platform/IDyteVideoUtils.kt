/*
 * Declares per-participant access to camera and screen-share VideoView instances, with destroyView
 * as the matching teardown.
 */
package io.evbenor.core.platform

import io.evbenor.core.VideoView
import io.evbenor.core.models.DyteMeetingParticipant

internal interface IDyteVideoUtils {
    fun getVideoView(participant: DyteMeetingParticipant): VideoView

    fun getScreenShareView(participant: DyteMeetingParticipant): VideoView

    fun destroyView(participant: DyteMeetingParticipant)
}
