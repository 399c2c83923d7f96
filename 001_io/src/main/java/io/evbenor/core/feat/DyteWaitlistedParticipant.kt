/*
 * Carries a waiting participant's identity and passes the accept or reject decision to the
 * container's waitlist controller, with itself as the subject. The companion builds an entry for
 * the local participant from the self participant, reusing its container.
 */
package io.evbenor.core.feat

import io.evbenor.core.controllers.IControllerContainer
import io.evbenor.core.models.DyteSelfParticipant

/**
 * A participant waiting in the waiting room for a host to accept or reject the request.
 */
class DyteWaitlistedParticipant(
    override val userId: String,
    override val id: String,
    override val name: String,
    override val picture: String?,
    val isSkipTile: Boolean,
    override val clientSpecificId: String?,
    override val flags: ParticipantFlags,
    override val presetName: String,
    controllerContainer: IControllerContainer
) : DyteMeetingParticipant(id, userId, name, picture, false, clientSpecificId, flags, presetName, controllerContainer) {
    /** Lets this participant into the meeting; needs the waiting room's accept permission. */
    suspend fun acceptWaitListedRequest() = controllerContainer.waitlistController.acceptWaitlistedRequest(this)

    /** Turns this participant away; needs the waiting room's accept permission. */
    suspend fun rejectWaitListedRequest() = controllerContainer.waitlistController.rejectWaitlistedRequest(this)

    /**
     * Copies the ids, name, picture, flags and preset from the self participant. isSkipTile is
     * always false here.
     */
    companion object {
        /** The local participant as it stands in the waiting room. */
        fun get(self: DyteSelfParticipant) = DyteWaitlistedParticipant(
            self.userId, self.id, self.name, self.picture, false, self.clientSpecificId,
            self.flags, self.presetName, self.controllerContainer
        )
    }
}
