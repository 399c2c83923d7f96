/*
 * Concrete participant that overrides every identity property and passes the same values to the
 * base class, adding no behaviour of its own.
 */
package io.evbenor.core.models

import io.evbenor.core.controllers.IControllerContainer

class DyteParticipant internal constructor(
    override val id: String,
    override val userId: String,
    override val name: String,
    override val picture: String?,
    override val isHost: Boolean,
    override val clientSpecificId: String?,
    override val flags: ParticipantFlags,
    controllerContainer: IControllerContainer
) : DyteMeetingParticipant(id, userId, name, picture, isHost, clientSpecificId, flags, controllerContainer)
