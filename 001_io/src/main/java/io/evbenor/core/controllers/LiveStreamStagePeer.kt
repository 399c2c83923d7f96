/*
 * Holds a stage peer's display name, user id and peer id. It converts to and from a map that uses
 * the same three keys both ways.
 */
package io.evbenor.core.controllers

data class LiveStreamStagePeer(
    val displayName: String,
    val userId: String,
    val peerId: String
) {
    companion object {
        fun fromMap(map: Map<String, Any>): LiveStreamStagePeer {
            // Each value is cast with as String, so a missing key or a non-string value throws
            // instead of giving null.
            val displayName = map["displayName"] as String
            val userId = map["userId"] as String
            val peerId = map["peerId"] as String
            return LiveStreamStagePeer(displayName, userId, peerId)
        }
    }

    fun toMap(): Map<String, Any?> {
        val map: HashMap<String, Any> = hashMapOf()
        map["displayName"] = displayName
        map["userId"] = userId
        map["peerId"] = peerId
        return map
    }
}
