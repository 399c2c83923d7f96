/*
 * Two participant flags, convertible to a map keyed by the property names.
 */
package io.evbenor.core.models

data class ParticipantFlags(
    val recorder: Boolean,
    val hiddenParticipant: Boolean
) {
    fun toMap(): Map<String, Any> {
        val flagsMap = HashMap<String, Any>()
        flagsMap["recorder"] = recorder
        flagsMap["hiddenParticipant"] = hiddenParticipant
        return flagsMap
    }
}
