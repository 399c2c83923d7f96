/*
 * Predicate singleton that returns false only when a participant's stageStatus equals
 * StageStatus.ON_STAGE, and true for any other status.
 */
package io.evbenor.core.controllers.stage

import io.evbenor.core.controllers.StageStatus
import io.evbenor.core.models.DyteJoinedMeetingParticipant

internal object IsNotOnStage : (DyteJoinedMeetingParticipant) -> Boolean {
    override fun invoke(joinedParticipant: DyteJoinedMeetingParticipant) = joinedParticipant.stageStatus != StageStatus.ON_STAGE
}
