package io.evbenor.core.controllers.stage

import io.evbenor.core.models.DyteJoinedMeetingParticipant
import kotlinx.serialization.json.JsonObjectBuilder
import kotlinx.serialization.json.JsonPrimitive

/**
 * A builder that adds the "id" (of the [participant]) key-value pair
 * to the [JsonObjectBuilder]. This is used by
 * [grantAccessAll][StageRoomNodeController.grantAccessAll].
 */
internal class GrantAccessAllIdToAcceptJsonBuilder(
    private val participant: DyteJoinedMeetingParticipant
): (JsonObjectBuilder) -> Unit {
    /**
     * The participant's id is read when the builder runs, not when it is constructed, so one
     * instance per participant yields one "id" entry each.
     */
    override fun invoke(addJsonObject: JsonObjectBuilder) {
        addJsonObject.put("id", JsonPrimitive(participant.id))
    }
}
