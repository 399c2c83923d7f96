/*
 * Camera identity with a map round trip; the type nests as its own map.
 */
package io.evbenor.core.models

data class DyteVideoDevice(val id: String, val type: VideoDeviceType) {
    fun toMap(): Map<String, Any> {
        val mapData = HashMap<String, Any>()
        mapData["id"] = id
        mapData["type"] = type.toMap()
        return mapData
    }

    companion object {
        /**
         * Expects the shape toMap makes; the casts throw if id or type is missing or mistyped.
         */
        fun fromMap(map: Map<String, Any>): DyteVideoDevice {
            return DyteVideoDevice(
                map["id"] as String,
                (map["type"] as Map<String, Any>).let { VideoDeviceType.fromMap(it) }
            )
        }
    }
}
