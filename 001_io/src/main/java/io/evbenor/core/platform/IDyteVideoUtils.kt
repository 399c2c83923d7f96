/*
 * Provides video views for joined and screen-share participants, and destroys them one participant
 * at a time or all at once.
 */
package io.evbenor.core.platform

import io.evbenor.core.VideoView
import io.evbenor.core.feat.DyteMeetingParticipant
import io.evbenor.core.models.DyteJoinedMeetingParticipant
import io.evbenor.core.models.DyteScreenShareMeetingParticipant

interface IDyteVideoUtils {
    /**
     * Unlike getScreenShareView, this may return null.
     */
    fun getVideoView(participant: DyteJoinedMeetingParticipant): VideoView?
    fun getScreenShareView(participant: DyteScreenShareMeetingParticipant): VideoView
    fun destroyView(participant: DyteMeetingParticipant)
    fun destroyAll()
}
