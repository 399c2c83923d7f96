/*
 * Holds the auth token, audio and video toggles and API base address used to join a meeting, and
 * rebuilds them from an untyped map.
 */
package io.evbenor.core.models

data class DyteMeetingInfoV2(
    val authToken: String,
    val enableAudio: Boolean = true,
    val enableVideo: Boolean = true,
    val baseUrl : String = "https://api.cluster.dyte.in/v2"
) {
    companion object {
        /**
         * Every key must be present with the right type, because the unchecked casts throw on a
         * missing or mistyped entry, so the constructor defaults never apply here.
         */
        fun fromMap(map: Map<String, Any>): DyteMeetingInfoV2 {
            return DyteMeetingInfoV2(
                authToken = map["authToken"] as String,
                enableAudio = map["enableAudio"] as Boolean,
                enableVideo = map["enableVideo"] as Boolean,
                baseUrl = map["baseUrl"] as String
            )
        }
    }
}
