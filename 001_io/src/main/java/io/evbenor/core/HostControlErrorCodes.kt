/*
 * Enumerates failures of host actions such as pinning, muting and kicking, each with a code and a
 * default description DyteError uses when given no message.
 */
package io.evbenor.core

enum class HostControlErrorCodes(val code: Int, val description: String) {
    Unpin_Peer(12, "Failed to unpin peer"),
    Pin_Peer(13, "Failed to pin peer"),
    Mute_Video(14, "Failed to mute video"),
    Mute_Audio(15, "Failed to mute audio"),
    Mute_All_Video(16, "Failed to mute all video"),
    Mute_All_Audio(17, "Failed to mute all audio"),
    Kick_All(18, "Failed to kill all"),
    Kick_Peer(19, "Failed to kick peer")
}
