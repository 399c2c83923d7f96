/*
 * Serializable socket reply that pairs a type string with a JSON object payload.
 */
package io.evbenor.core.plugins.roomnode

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

@Serializable
data class RoomNodeSocketResponse(
    val type: String,
    val payload: JsonObject
) {
    companion object {
        const val TYPE_NORMAL = "websocket/resolve"
        const val PAYLOAD_KEY_ERR = "err"
    }

    /**
     * Success requires the resolve type and no err key in the payload.
     */
    fun isSuccess(): Boolean = (type == TYPE_NORMAL) && !payload.containsKey(PAYLOAD_KEY_ERR)
}
