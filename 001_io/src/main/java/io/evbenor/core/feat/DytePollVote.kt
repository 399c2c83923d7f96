/*
 * A voter's id and name, which toMap turns into a map keyed "id" and "name".
 */
package io.evbenor.core.feat

data class DytePollVote(
    val id: String,
    val name: String
) {
    fun toMap(): Map<String, Any> = hashMapOf("id" to id, "name" to name)
}
