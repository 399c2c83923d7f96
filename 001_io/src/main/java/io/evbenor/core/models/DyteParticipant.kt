/*
 * Holds a participant's ids with an optional name and picture; toString prints all four fields on
 * one line.
 */
package io.evbenor.core.models

class DyteParticipant(
    val userId: String,
    val name: String?,
    val picture: String?,
    val customParticipantId: String
) {
    override fun toString(): String {
        return "DyteParticipant(userId=$userId, name=$name, picture=$picture, " +
                "customParticipantId=$customParticipantId)"
    }
}
