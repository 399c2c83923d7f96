/*
 * Holds three boolean flags for a participant, and builds a mutable string-keyed map holding the
 * recorder and hiddenParticipant values.
 */
package io.evbenor.core.feat

data class ParticipantFlags(
    val recorder: Boolean,
    val hiddenParticipant: Boolean,
    val webinarHiddenParticipant: Boolean,
) {
    fun toMap(): Map<String, Any> {
        return HashMap<String, Any>().apply {
            put("recorder", this@ParticipantFlags.recorder)
            put("hiddenParticipant", this@ParticipantFlags.hiddenParticipant)
        }
    }
}
