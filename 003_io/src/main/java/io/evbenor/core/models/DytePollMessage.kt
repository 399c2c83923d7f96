package io.evbenor.core.models

data class DytePollMessage(
    val id: String,
    val quesion: String,
    val anonymous: Boolean,
    val hideVotes: Boolean,
    val createdBy: String,
    val options: List<DytePollOption>
) {
    fun toMap(): Map<String, Any> {
        val map = hashMapOf<String, Any>()
        map["id"] = id
        // The key is spelled "question" even though the property is named quesion, so renaming
        // either one changes the map a consumer reads.
        map["question"] = quesion
        map["anonymous"] = anonymous
        map["hideVotes"] = hideVotes
        map["createdBy"] = createdBy
        map["options"] = options.map { it.toMap() }
        return map
    }
}
