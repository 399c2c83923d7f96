/*
 * Abstract stage controller that wires its events only when init is called and reads stage status
 * from the self participant on each call, while listener storage and dispatch come from the
 * EventEmitter it extends.
 */
package io.evbenor.core.controllers.stage

import io.evbenor.core.controllers.StageStatus
import io.evbenor.core.events.EventEmitter
import io.evbenor.core.events.InternalEvents
import io.evbenor.core.listeners.DyteStageEventListener
import io.evbenor.core.models.DyteJoinedMeetingParticipant
import io.evbenor.core.models.DyteSelfParticipant
import io.evbenor.core.socket.events.payloadmodel.outbound.WebSocketJoinRoomModel
import kotlinx.coroutines.CoroutineScope

internal abstract class BaseStageController(
    private val self: DyteSelfParticipant,
    protected val scope: CoroutineScope
) : EventEmitter<DyteStageEventListener>(), IStageController, InternalEvents {
    abstract val viewers: List<DyteJoinedMeetingParticipant>

    /**
     * Construction does not call setupEvents, so events stay unwired until init runs.
     */
    fun init() {
        setupEvents()
    }

    fun getStageStatus(): StageStatus {
        // Nothing is cached here; each call returns the participant's current value.
        return self._stageStatus
    }
}
