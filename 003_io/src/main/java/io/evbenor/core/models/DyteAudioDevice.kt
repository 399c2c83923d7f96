/*
 * Pairs a device id with its AudioDeviceType, encoding the type as a nested map under "type".
 */
package io.evbenor.core.models

data class DyteAudioDevice(val id: String, val type: AudioDeviceType) {
    companion object {
        /**
         * Unchecked casts: a missing or non-String "id", or a non-map "type", throws instead of
         * defaulting.
         */
        fun fromMap(map: Map<String, Any>): DyteAudioDevice {
            return DyteAudioDevice(
                id = map["id"] as String,
                type = AudioDeviceType.fromMap(map["type"] as Map<String, Any>)
            )
        }
    }

    fun toMap(): Map<String, Any> {
        val map = hashMapOf<String, Any>()
        map["id"] = id
        map["type"] = type.toMap()
        return map
    }
}
