/*
 * Holds three participant flags and turns them into a new HashMap whose keys match the property
 * names.
 */
package io.evbenor.core.participants

data class ParticipantFlags(
    val recorder: Boolean,
    val hiddenParticipant: Boolean,
    val webinarHiddenParticipant: Boolean
) {
    fun toMap(): Map<String, Any?> {
        return hashMapOf(
            "recorder" to recorder,
            "hiddenParticipant" to hiddenParticipant,
            "webinarHiddenParticipant" to webinarHiddenParticipant
        )
    }
}
