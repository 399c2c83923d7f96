/*
 * Meeting join settings: auth token, optional room name, and audio and video flags that default to
 * on.
 */
package io.evbenor.core.models

data class DyteMeetingInfo(
    val authToken: String, val roomName: String? = null,
    val enableAudio: Boolean = true, val enableVideo: Boolean = true
) {
    companion object {
        /**
         * The defaults do not apply here, since all four keys must be present with the right
         * types; a null roomName throws on the String cast.
         */
        fun fromMap(map: Map<String, Any?>): DyteMeetingInfo{
            return DyteMeetingInfo(
                roomName = map["roomName"] as String,
                authToken = map["authToken"] as String,
                enableAudio = map["enableAudio"] as Boolean,
                enableVideo = map["enableVideo"] as Boolean
            )
        }
    }
}
