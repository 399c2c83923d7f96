/*
 * Livestream snapshot that converts to and from a string-keyed map, using the same key names in
 * both directions.
 */
package io.evbenor.core.controllers

data class DyteLivestreamData(
    val liveStreamUrl: String?,
    val roomName: String,
    val state: LiveStreamState,
    val viewerCount: Int
) {
    companion object {
        /**
         * The casts throw if roomName is missing or not a String, or if viewerCount is not an Int.
         * A missing livestreamUrl simply becomes null.
         */
        fun fromMap(map: Map<String, Any>): DyteLivestreamData {
            val lvsUrl  = map["livestreamUrl"] as String?
            val roomName = map["roomName"] as String
            val viewerCount = map["viewerCount"] as Int
            val state = LiveStreamState.fromMap(map["state"] as String)
            return DyteLivestreamData(lvsUrl, roomName, state, viewerCount)
        }
    }

    fun toMap(): Map<String, Any?> {
        val map = HashMap<String, Any?>()
        map["livestreamUrl"] = liveStreamUrl
        map["roomName"] = roomName
        map["viewerCount"] = viewerCount
        // Only the "state" entry of the state's own map is stored, so the result holds a single
        // value under "state" rather than a nested map.
        map["state"] = state.toMap()["state"]
        return map
    }
}
