// Stand-in for the maker's Hive SFU client io.evbenor.media (no registry serves it): a data channel message.
package io.evbenor.media.hive

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable
data class DCMessage(val type: String, val payload: Map<String, JsonElement>)
