/*
 * Pairs a video device id with its type and converts both to and from nested maps, with the type
 * using VideoDeviceType's own map form.
 */
package io.evbenor.core.models

data class DyteVideoDevice(val id: String, val type: VideoDeviceType) {

    fun toMap(): Map<String, Any> {
        val map = HashMap<String, Any>()
        map["id"] = id
        map["type"] = type.toMap()
        return map
    }

    companion object {
        /**
         * The unchecked casts throw if id or type is missing or mistyped.
         */
        fun fromMap(map: Map<String, Any>): DyteVideoDevice {
            return DyteVideoDevice(
                id = map["id"] as String,
                type = VideoDeviceType.fromMap(map["type"] as Map<String, Any>)
            )
        }
    }

}
