package io.evbenor.core.feat

import io.evbenor.core.controllers.IControllerContainer
import io.evbenor.core.controllers.RequestToPresentParticipant
import io.evbenor.core.models.DyteJoinedMeetingParticipant
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.newSingleThreadContext

/**
 * Every stage action is launched on one dedicated thread, so actions run one at a time in call
 * order, and each method returns before its action finishes.
 */
class DyteWebinar(
  private val controllerContainer: IControllerContainer,
) {
    // Make sure all members of stage are accessed serially so that they
    // maintain data consistency.
    private val serialScope = CoroutineScope(
        newSingleThreadContext("DyteWebinar")
    )

    /**
     * The participant can join the stage using this function.
     */
    fun requestToJoin() {
        // Nothing is returned to the caller; the join runs later on the serial thread.
        serialScope.launch {
            controllerContainer.stageController.joinStage()
        }
    }

    /**
     * Cancel an ongoing request to join the stage.
     */
    fun withdrawRequestToJoin() {
        // A withdraw called after requestToJoin always runs after that join, since both share the
        // single-thread scope.
        serialScope.launch {
            controllerContainer.stageController.withdrawRequestToJoinStage()
        }
    }

    /**
     * Participants who are on the stage can leave them using this function.
     */
    fun leaveStage() {
        serialScope.launch {
            controllerContainer.stageController.leaveStage()
        }
    }

    /**
     * Accept the request from server to join the stage.
     */
    fun acceptRequestToPresent() {
        serialScope.launch {
            controllerContainer.stageController.acceptRequestToPresent()
        }
    }

    /**
     * Reject the request from server to join the stage.
     */
    fun rejectRequestToPresent() {
        serialScope.launch {
            controllerContainer.stageController.rejectRequestToPresent()
        }
    }

    /**
     * Call this function when a moderator wants to manage requests. A list of requests can be
     * retrieved from [requestedParticipants].
     *
     * @param id - The id of the participant whose request has to be accepted.
     */
    fun acceptRequest(id: String) {
        // Accept and reject calls for the same id run in call order, so the last one called is
        // processed last.
        serialScope.launch {
            controllerContainer.stageController.acceptRequest(id)
        }
    }

    /**
     * Call this function when a moderator wants to manage requests. A list of requests can be
     * retrieved from [requestedParticipants].
     */
    fun acceptAllRequest() {
        // This runs only after any earlier per-id accept or reject calls.
        serialScope.launch {
            controllerContainer.stageController.acceptAllRequest()
        }
    }

    /**
     * Call this function when a moderator wants to manage requests. A list of requests can be
     * retrieved from [requestedParticipants].
     *
     * @param id - The id of the participant whose request has to be rejected.
     */
    fun rejectRequest(id: String) {
        serialScope.launch {
            controllerContainer.stageController.rejectRequest(id)
        }
    }

    /**
     * Call this function when a moderator wants to manage requests. A list of requests can be
     * retrieved from [requestedParticipants].
     */
    fun rejectAllRequest() {
        serialScope.launch {
            controllerContainer.stageController.rejectAllRequest()
        }
    }

    /**
     * A list of participants who have sent a request to join the stage.
     */
    val requestedParticipants: List<RequestToPresentParticipant> =
        controllerContainer.stageController.requestedParticipants

    /**
     * The list of viewers in the webinar.
     */
    val viewers: List<DyteJoinedMeetingParticipant>
        get() = controllerContainer.participantController.meetingRoomParticipants.joined
            .filter { it.flags.webinarHiddenParticipant }

    /**
     * Returns true if this participant is presenting on stage.
     */
    val isPresenting: Boolean
        get() = controllerContainer.stageController.isPresenting()

    /**
     * Returns true if this participant can join the stage.
     */
    fun canJoinStage(): Boolean {
        // This read runs on the caller's thread and is not queued on serialScope, so it can see
        // state from before earlier queued actions have run.
        return controllerContainer.webinarController.canJoinStage()
    }


}
