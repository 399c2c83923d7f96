/*
 * Holds a meeting's auth token, room name, audio and video flags and base URL, with defaults for
 * all but the token; fromMap builds one from a map.
 */
package io.evbenor.core.models

data class DyteMeetingInfo(
    val authToken: String,
    val roomName: String? = null,
    val enableAudio: Boolean = true,
    val enableVideo: Boolean = true,
    val baseUrl: String = "https://api.cluster.example/v1"
) {
    companion object {
        fun fromMap(map: Map<String, Any?>): DyteMeetingInfo {
            // fromMap ignores the constructor defaults: every key must be present with the right
            // type, and a null roomName throws even though the field is nullable.
            val roomName = map["roomName"] as String
            val authToken = map["authToken"] as String
            val enableAudio = map["enableAudio"] as Boolean
            val enableVideo = map["enableVideo"] as Boolean
            val baseUrl = map["baseUrl"] as String

            return DyteMeetingInfo(
                authToken,
                roomName,
                enableAudio,
                enableVideo,
                baseUrl
            )
        }
    }
}
