/*
 * Base for stage controllers that emits events to stage listeners and keeps the self participant;
 * subclasses supply the viewers and setupEvents, and init runs setupEvents.
 */
package io.evbenor.core.controllers.stage

import io.evbenor.core.controllers.StageStatus
import io.evbenor.core.events.EventEmitter
import io.evbenor.core.events.InternalEvents
import io.evbenor.core.listeners.DyteStageEventListener
import io.evbenor.core.models.DyteJoinedMeetingParticipant
import io.evbenor.core.models.DyteSelfParticipant
import kotlinx.coroutines.CoroutineScope

internal abstract class BaseStageController(
    private val self: DyteSelfParticipant,
    protected val scope: CoroutineScope
) :
    EventEmitter<DyteStageEventListener>(), IStageController, InternalEvents {

    abstract fun getViewers(): List<DyteJoinedMeetingParticipant>

    fun init() {
        setupEvents()
    }

    /**
     * Read from self on each access, so this class never holds its own copy of the status.
     */
    val stageStatus: StageStatus get() = self._stageStatus
}
