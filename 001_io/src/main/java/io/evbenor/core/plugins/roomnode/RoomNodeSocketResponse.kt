/*
 * Serializable socket reply made of a type string and a JSON payload, with a check that tells a
 * resolved reply from an error one.
 */
package io.evbenor.core.plugins.roomnode

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

@Serializable
internal data class RoomNodeSocketResponse(
    val type: String,
    val payload: JsonObject,
) {
    /**
     * A reply succeeds only if it has the resolve type and its payload has no err key.
     */
    fun isSuccess() = (type == TYPE_NORMAL && !payload.contains(PAYLOAD_KEY_ERR))

    companion object {
        const val TYPE_NORMAL = "websocket/resolve"

        const val PAYLOAD_KEY_ERR = "err"
    }
}
