/*
 * Converts an audio device to and from a string-keyed map, handing the nested "type" entry to
 * AudioDeviceType's own map conversion.
 */
package io.evbenor.core.models

data class DyteAudioDevice(
    val id: String,
    val type: AudioDeviceType
) {
    companion object {
        fun fromMap(map: Map<String, Any>): DyteAudioDevice {
            // A missing or non-String id throws at this cast.
            val id = map["id"] as String
            val typeMap = map["type"] as Map<String, Any>
            val type = AudioDeviceType.fromMap(typeMap)
            return DyteAudioDevice(id, type)
        }
    }

    fun toMap(): Map<String, Any> {
        val map = HashMap<String, Any>()
        map["id"] = id
        map["type"] = type.toMap()
        return map
    }
}
