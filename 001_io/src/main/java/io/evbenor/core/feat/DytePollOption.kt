package io.evbenor.core.feat

data class DytePollOption(
    val text: String,
    val votes: List<DytePollVote>,
    val count: Number
) {
    fun toMap(): Map<String, Any> {
        val map = hashMapOf<String, Any>()
        map["text"] = text
        // Votes are nested as maps so the result holds only maps, lists and plain values.
        map["votes"] = votes.map { it.toMap() }
        map["count"] = count
        return map
    }
}
