/*
 * Models the messages of a plugin socket protocol as one closed set of Kotlin types. Each subtype
 * fixes its own numeric event code by passing a PluginsSocketEvent entry's id to the base
 * constructor, so code can read the event from any message without knowing its subtype. Callers
 * can match on the subtypes exhaustively with a when expression.
 */
package io.evbenor.core.plugins.socketservice

import kotlinx.serialization.json.JsonElement

/**
 * A subtype sets the event once at construction, and nothing changes it later; id defaults to
 * null.
 */
sealed class PluginSocketMessage(val event: Int, open val id: String? = null) {

    /**
     * AddPlugin and RemovePlugin take no id, so their id is always null.
     */
    data class AddPlugin(
        val pluginId: String,
        val enabledBy: String
    ) : PluginSocketMessage(event = PluginsSocketEvent.ADD_PLUGIN.id)

    data class RemovePlugin(
        val pluginId: String,
        val disabledBy: String
    ) : PluginSocketMessage(event = PluginsSocketEvent.REMOVE_PLUGIN.id)

    /**
     * This subtype and those below override id and also pass it to the base constructor, so the
     * override and the stored base value hold the same id.
     */
    data class EnablePluginForPeers(
        override val id: String? = null,
        val pluginId: String,
        val enabledBy: String
    ) : PluginSocketMessage(event = PluginsSocketEvent.ENABLE_PLUGIN_FOR_PEERS.id, id = id)

    data class EnablePluginForRoom(
        override val id: String? = null,
        val pluginId: String,
        val enabledBy: String
    ) : PluginSocketMessage(event = PluginsSocketEvent.ENABLE_PLUGIN_FOR_ROOM.id, id = id)

    data class DisablePluginForPeers(
        override val id: String? = null,
        val pluginId: String,
        val disabledBy: String
    ) : PluginSocketMessage(event = PluginsSocketEvent.DISABLE_PLUGIN_FOR_PEERS.id, id = id)

    data class DisablePluginForRoom(
        override val id: String? = null,
        val pluginId: String,
        val disabledBy: String
    ) : PluginSocketMessage(event = PluginsSocketEvent.DISABLE_PLUGIN_FOR_ROOM.id, id = id)

    /**
     * The JSON in pluginData is carried as it is and is not read or checked here.
     */
    data class CustomPluginEventToPeers(
        override val id: String? = null,
        val pluginId: String,
        val pluginData: JsonElement
    ) : PluginSocketMessage(event = PluginsSocketEvent.CUSTOM_PLUGIN_EVENT_TO_PEERS.id, id = id)

    data class CustomPluginEventToRoom(
        override val id: String? = null,
        val pluginId: String,
        val pluginData: JsonElement
    ) : PluginSocketMessage(event = PluginsSocketEvent.CUSTOM_PLUGIN_EVENT_TO_ROOM.id, id = id)

    /**
     * The three key operations carry a whole PluginStore, while StoreDelete below names its store
     * only by pluginId and storeName.
     */
    data class StoreInsertKeys(
        override val id: String? = null,
        val pluginStore: PluginStore
    ) : PluginSocketMessage(event = PluginsSocketEvent.STORE_INSERT_KEYS.id, id = id)

    data class StoreGetKeys(
        override val id: String? = null,
        val pluginStore: PluginStore
    ) : PluginSocketMessage(event = PluginsSocketEvent.STORE_GET_KEYS.id, id = id)

    data class StoreDeleteKeys(
        override val id: String? = null,
        val pluginStore: PluginStore
    ) : PluginSocketMessage(event = PluginsSocketEvent.STORE_DELETE_KEYS.id, id = id)

    data class StoreDelete(
        override val id: String? = null,
        val pluginId: String,
        val storeName: String
    ) : PluginSocketMessage(event = PluginsSocketEvent.STORE_DELETE.id, id = id)
}
