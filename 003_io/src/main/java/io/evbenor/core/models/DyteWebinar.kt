package io.evbenor.core.models

import io.evbenor.core.controllers.IControllerContainer

class DyteWebinar(private val controllerContainer: IControllerContainer) {

    /**
     * Method to be used by audience to request to join meeting stage
     */
    fun requestToJoin() {
        // Sends a join request; the user is on stage only after a presenter accepts it.
        controllerContainer.webinarController.joinStage()
    }

    /**
     * Method to be used by audience to leave the stage after getting accepted to join stage
     */
    fun leaveStage() {
        controllerContainer.webinarController.leaveStage()
    }

    /**
     * Method to be used by audience to accept invite for Presenter.
     */
    fun acceptRequestToPresent() {
        // Answers an invite that a presenter sent, the opposite direction from requestToJoin.
        controllerContainer.webinarController.acceptRequestToPresent()
    }

    /**
     * Method to be used by audience to reject invite for Presenter.
     */
    fun rejectRequestToPresent() {
        controllerContainer.webinarController.rejectRequestToPresent()
    }

    /**
     * Method to be used by presenters to accept audience request to join stage
     *
     * @param id provide participant id for which to accept request
     */
    fun acceptRequest(id: String) {
        // Acts on another participant's request by id, so it is meant for presenters, not
        // audience.
        controllerContainer.webinarController.acceptRequest(id)
    }

    /**
     * Method to be used by presenters to accept for all to join stage
     */
    fun acceptAllRequest() {
        controllerContainer.webinarController.acceptAllRequest()
    }

    /**
     * Method to be used by presenters to reject audience's request to join stage
     * @param id provide participant id to reject request
     */
    fun rejectRequest(id: String) {
        controllerContainer.webinarController.rejectRequest(id)
    }

    /**
     * Method to be used by presenters to reject all audience requests to join stage
     */
    fun rejectAllRequest() {
        controllerContainer.webinarController.rejectAllRequest()
    }

    /**
     * Whether dyteSelf is currently
     * - A participant in a group call (isGroupCall true)
     * - Presenting in a webinar
     */
    fun isPresenting(): Boolean {
        // Any group call counts as presenting; in a webinar, only when the webinar controller
        // reports presenting.
        return controllerContainer.metaController.isGroupCall || (controllerContainer.metaController.isWebinar && controllerContainer.webinarController.isPresenting)
    }
}
