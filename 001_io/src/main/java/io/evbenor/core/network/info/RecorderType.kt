/*
 * Lists the recorder roles: none, a plain recorder or a live streamer.
 */
package io.evbenor.core.network.info

enum class RecorderType {
    NONE,
    RECORDER,
    LIVESTREAMER
}
