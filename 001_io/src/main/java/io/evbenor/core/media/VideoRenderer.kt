/*
 * A single render call receives everything a renderer is given: the participant, the client, and
 * the onTop and isScreenSharePeer flags.
 */
package io.evbenor.core.media

import io.evbenor.core.DyteMobileClient
import io.evbenor.core.feat.DyteMeetingParticipant

/** A view that draws a participant's camera video, or its screen share when isScreenSharePeer is set. */
interface VideoRenderer {
    fun render(dyteParticipant: DyteMeetingParticipant, client: DyteMobileClient, onTop: Boolean, isScreenSharePeer: Boolean)
}
