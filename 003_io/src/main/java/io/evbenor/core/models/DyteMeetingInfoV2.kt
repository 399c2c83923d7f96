/*
 * Holds a meeting auth token plus the starting audio and video switches.
 */
package io.evbenor.core.models

data class DyteMeetingInfoV2 internal constructor(
    val authToken: String,
    val enableAudio: Boolean = true,
    val enableVideo: Boolean = true
) {
    companion object {
        /**
         * Each key must be present with the right type or the cast throws, so the constructor
         * defaults never apply here.
         */
        fun fromMap(map: Map<String, Any>): DyteMeetingInfoV2 {
            return DyteMeetingInfoV2(
                map["authToken"] as String,
                map["enableAudio"] as Boolean,
                map["enableVideo"] as Boolean
            )
        }
    }
}
