/*
 * Camera kinds, each with a display label that serves as its map form.
 */
package io.evbenor.core.models

enum class VideoDeviceType(val displayName: String) {
    FRONT("Front camera"),
    REAR("Rear camera"),
    EXTERNAL("External");

    fun toMap(): Map<String, Any> {
        val mapData = HashMap<String, Any>()
        mapData["displayName"] = displayName
        return mapData
    }

    companion object {
        fun fromMap(map: Map<String, Any>): VideoDeviceType {
            // Matches on the label; any other or absent value gives EXTERNAL, e.g. "displayName"
            // to "Side" maps to EXTERNAL.
            return when (map["displayName"]) {
                "Front camera" -> FRONT
                "Rear camera" -> REAR
                else -> EXTERNAL
            }
        }
    }
}
