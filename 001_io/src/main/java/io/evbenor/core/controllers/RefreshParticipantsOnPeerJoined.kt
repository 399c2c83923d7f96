package io.evbenor.core.controllers

/**
 * Refresh the participants in the room by updating grid participants
 *
 * @see controllerContainer.participantController.refreshGridParticipantsHive
 */
suspend fun HiveController.refreshParticipantsOnPeerJoined() {
    // Refresh grid participants through the participant controller
    controllerContainer.participantController.refreshGridParticipantsHive()
}
