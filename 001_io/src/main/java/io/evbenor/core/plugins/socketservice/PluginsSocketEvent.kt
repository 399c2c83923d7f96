/*
 * Lists the plugin socket events and gives each a numeric id, which both sending and subscribing
 * use.
 */
package io.evbenor.core.plugins.socketservice

import io.evbenor.core.socket.socketservice.SocketServiceUtils

/**
 * Each event's id is derived from the shared base 2 and its slug, so slugs must stay unique within
 * this enum.
 */
enum class PluginsSocketEvent(slug: Int) {
    ADD_PLUGIN(0),
    REMOVE_PLUGIN(1),
    ENABLE_PLUGIN_FOR_PEERS(2),
    ENABLE_PLUGIN_FOR_ROOM(3),
    DISABLE_PLUGIN_FOR_PEERS(4),
    DISABLE_PLUGIN_FOR_ROOM(5),
    CUSTOM_PLUGIN_EVENT_TO_PEERS(6),
    CUSTOM_PLUGIN_EVENT_TO_ROOM(7),
    STORE_INSERT_KEYS(8),
    STORE_GET_KEYS(9),
    STORE_DELETE_KEYS(10),
    STORE_DELETE(11);

    /**
     * Declared before id, so it is already set when id's initializer runs. All twelve entries
     * share it.
     */
    private val base = 2

    val id: Int = SocketServiceUtils.generateSocketEventId(base, slug)
}
