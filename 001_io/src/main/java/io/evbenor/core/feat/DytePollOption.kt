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

    companion object {
        /**
         * Reads the keys toMap writes; a missing key or a wrong type throws a cast exception.
         */
        fun fromMap(map: Map<String, Any>): DytePollOption {
            @Suppress("UNCHECKED_CAST")
            val votes = (map["votes"] as List<Map<String, Any>>).map {
                DytePollVote(it["id"] as String, it["name"] as String)
            }
            return DytePollOption(map["text"] as String, votes, map["count"] as Number)
        }
    }
}
