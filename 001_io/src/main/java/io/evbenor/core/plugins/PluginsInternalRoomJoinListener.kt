/*
 * Callback run when the room has been joined, with no arguments.
 */
package io.evbenor.core.plugins

interface PluginsInternalRoomJoinListener {
    fun onRoomJoined()
}
