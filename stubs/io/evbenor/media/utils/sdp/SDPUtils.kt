// Stand-in for the maker's Hive SFU client io.evbenor.media (no registry serves it): SDP parsing (the media sections, with type and msid) and the JSON
// settings the media clients share.
package io.evbenor.media.utils.sdp

import kotlinx.serialization.json.Json

val json = Json {
    ignoreUnknownKeys = true
    encodeDefaults = true
}

object SDPUtils {
    class Media(val type: String) {
        var msid: String? = null
            internal set
    }

    class ParsedSdp(val media: List<Media>)

    fun parse(sdp: String): ParsedSdp {
        val media = mutableListOf<Media>()
        sdp.lineSequence().map { it.trimEnd('\r') }.forEach { line ->
            when {
                line.startsWith("m=") -> media += Media(line.substring(2).substringBefore(' '))
                line.startsWith("a=msid:") -> media.lastOrNull()?.msid = line.substring(7)
            }
        }
        return ParsedSdp(media)
    }
}
