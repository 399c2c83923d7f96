/*
 * Suspending callback run once the room has been joined.
 */
package io.evbenor.core.plugins

interface PluginsRoomJoinListener {
    suspend fun onRoomJoined()
}
