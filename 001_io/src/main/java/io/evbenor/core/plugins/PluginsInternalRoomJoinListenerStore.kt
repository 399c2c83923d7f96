/*
 * Contract for setting or clearing the one room-join listener.
 */
package io.evbenor.core.plugins

interface PluginsInternalRoomJoinListenerStore {
    fun addListener(listener: PluginsInternalRoomJoinListener)

    fun removeListener()
}
