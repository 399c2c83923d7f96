package io.evbenor.core.listeners

import io.evbenor.core.controllers.StageStatus
import io.evbenor.core.models.DyteJoinedMeetingParticipant

/**
 * Every member has an empty default body, so an implementation overrides only the events it needs.
 * The docs say request-queue events (added, closed, rejected, withdrawn, requests updated) reach
 * only the host. Other events may reach any peer.
 */
interface DyteStageEventListener: ExternalEventListener {

    /**
     * Called when a peer is requested to present.
     * @see io.evbenor.core.controllers.StageController.requestAccess
     */
    fun onPresentRequestReceived() {}

    /**
     * Called when a peer is added to the stage.
     * @see io.evbenor.core.controllers.StageController.acceptRequest
     */
    fun onAddedToStage() {}

    /**
     * Called when a peer is removed from the stage.
     * @see io.evbenor.core.controllers.StageController.kickFromStage
     */
    fun onRemovedFromStage() {}

    /**
     * Called when a peer requests stage access.
     * Only Host can receive this event.
     * @see io.evbenor.core.controllers.StageController.requestAccess
     */
    fun onPresentRequestAdded(participant: DyteJoinedMeetingParticipant) {}

    /**
     * Called when a peer closes request to stage.
     * Only Host can receive this event.
     * @see io.evbenor.core.controllers.StageController.closeRequests
     */
    fun onPresentRequestClosed(participant: DyteJoinedMeetingParticipant) {}

    /**
     * Called when a peer accepts request to stage.
     * @see io.evbenor.core.controllers.StageController.acceptRequest
     */
    @Deprecated("use onParticipantStartedPresenting() instead",
        ReplaceWith("onParticipantStartedPresenting(participant)")
    )
    /**
     * This is kept only for existing implementations. Its replacement fires whenever a participant
     * starts presenting, including a peer joining as a webinar presenter. A handler moved there
     * gets more calls and should not assume a request was accepted.
     */
    fun onPresentRequestAccepted(participant: DyteJoinedMeetingParticipant) {}

    /**
     * Called when a peer rejects request to stage.
     * Only Host can receive this event.
     * @see io.evbenor.core.controllers.StageController.rejectRequest
     */
    fun onPresentRequestRejected(participant: DyteJoinedMeetingParticipant) {}

    /**
     * Called when a peer withdraws request to stage.
     * Only Host can receive this event.
     * @see io.evbenor.core.controllers.StageController.withdrawRequest
     */
    fun onPresentRequestWithdrawn(participant: DyteJoinedMeetingParticipant) {}

    /**
     * Called when a peer is kicked from stage by host or another peer
     * @see io.evbenor.core.controllers.StageController.kickFromStage
     */
    fun onParticipantRemovedFromStage(participant: DyteJoinedMeetingParticipant) {}

    /**
     * Called when stage access request queue is updated.
     * Either a new request is raised or ends one is no longer actionable because it's been accepted/rejected/withdrawn.
     * Only Host can receive this event.
     * @see io.evbenor.core.controllers.StageController.requestAccess
     */
    fun onStageRequestsUpdated(accessRequests: List<DyteJoinedMeetingParticipant>){}

    /**
     * Called when a peer starts presenting.
     * This may happen when
     *
     * - self/another peer joins a meeting as webinar presenter
     * - @see io.evbenor.core.controllers.StageController.requestAccess is approved
     */
    fun onParticipantStartedPresenting(participant: DyteJoinedMeetingParticipant) {}

    /**
     * Called when a peer stops presenting.
     * This may happen when
     *
     * - self/another peer leaves a meeting as webinar presenter
     * - @see io.evbenor.core.controllers.StageController.kickFromStage or @see io.evbenor.core.DyteMobileClient.leave is used
     */
    fun onParticipantStoppedPresenting(participant: DyteJoinedMeetingParticipant) {}

    /**
     * Called when stage status is updated
     * Stage status can be used to determine if self is going to join stage,
     * leave stage or is in neither of those state.
     */
    fun onStageStatusUpdated(stageStatus: StageStatus) {}
}
