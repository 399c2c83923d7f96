/*
 * Callback object that tells a stage listener about a present request from the participant fixed
 * at construction.
 */
package io.evbenor.core.controllers.stage

import io.evbenor.core.listeners.DyteStageEventListener
import io.evbenor.core.models.DyteJoinedMeetingParticipant

/**
 * Notifies [DyteStageEventListener.onPresentRequestAdded] with the
 * [joinedPeer].
 */
internal class SetupEventsPresentRequestAddedNotifier(
    private val joinedPeer: DyteJoinedMeetingParticipant
) : (DyteStageEventListener) -> Unit {
    /**
     * The same peer instance is passed to every listener this object is applied to.
     */
    override fun invoke(it: DyteStageEventListener) {
        it.onPresentRequestAdded(joinedPeer)
    }
}
