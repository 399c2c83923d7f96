/*
 * Maps each audio output kind to a wire string and a display label, and converts it to and from a
 * string-keyed map; fromMap reads only "deviceType", so toMap output maps back to the same
 * constant.
 */
package io.evbenor.core.models

enum class AudioDeviceType(val deviceType: String, val displayName: String) {
    WIRED("WIRED_HEADSET", "Headset"),
    SPEAKER("SPEAKER_PHONE", "Speaker"),
    BLUETOOTH("BLUETOOTH", "Bluetooth"),
    EAR_PIECE("EARPIECE", "Earpiece"),
    UNKNOWN("NONE", "Unknown");

    companion object {
        fun fromMap(map: Map<String, Any>): AudioDeviceType {
            // A missing key, a non-String value or an unmatched string, including "NONE", falls
            // through to UNKNOWN.
            return when (map["deviceType"]) {
                "WIRED_HEADSET" -> WIRED
                "SPEAKER_PHONE" -> SPEAKER
                "BLUETOOTH" -> BLUETOOTH
                "EARPIECE" -> EAR_PIECE
                else -> UNKNOWN
            }
        }
    }

    fun toMap(): Map<String, Any> {
        val map = hashMapOf<String, Any>()
        map["deviceType"] = deviceType
        map["displayName"] = displayName
        return map
    }
}
