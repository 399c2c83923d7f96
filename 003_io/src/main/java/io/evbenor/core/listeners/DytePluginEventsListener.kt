package io.evbenor.core.listeners

import io.evbenor.core.models.DytePlugin
import kotlinx.serialization.json.JsonObject

/**
 * Only onPluginFileRequest lacks a default body and must be implemented. Plugin messages arrive as
 * a raw JsonObject.
 */
interface DytePluginEventsListener {
    /** ADVANCED: Callback for when the plugin is added to the meeting room.*/
    fun onPluginActivated(plugin: DytePlugin) {}

    /** ADVANCED: Callback for when the plugin is removed from the meeting room.*/
    fun onPluginDeactivated(plugin: DytePlugin) {}

    /** ADVANCED: Callback for plugin messages.*/
    fun onPluginMessage(message: JsonObject) {}

    /** ADVANCED: Callback for plugin file requests.*/
    fun onPluginFileRequest(plugin: DytePlugin)
}
