package io.evbenor.core.controllers.stage

import kotlinx.serialization.json.JsonObjectBuilder
import kotlinx.serialization.json.JsonPrimitive

/**
 * A builder that sets the "id" field to the
 * id of the peer whose request has to be accepted.
 */
internal class GrantAccessIdToAcceptJsonBuilder(private val id: String): (JsonObjectBuilder) -> Unit {
    /**
     * Puts a single "id" string; a second put with the same key on this builder replaces the
     * earlier value.
     */
    override fun invoke(addJsonObject: JsonObjectBuilder) {
        addJsonObject.put("id", JsonPrimitive(id))
    }
}
