/*
 * Holds one poll and flattens it into a string-keyed map.
 */
package io.evbenor.core.feat

data class DytePollMessage(
    val id: String,
    val question: String,
    val anonymous: Boolean,
    val hideVotes: Boolean,
    val createdBy: String,
    val options: List<DytePollOption>
) {
    fun toMap(): Map<String, Any> {
        val map = hashMapOf<String, Any>()
        map["id"] = id
        map["question"] = question
        map["anonymous"] = anonymous
        map["hideVotes"] = hideVotes
        map["createdBy"] = createdBy
        // Each option becomes a nested map built by its own toMap, so the whole poll is plain maps
        // and lists.
        map["options"] = options.map { it.toMap() }
        return map
    }
}
