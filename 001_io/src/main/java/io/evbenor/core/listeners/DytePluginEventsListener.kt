/*
 * Callback interface for plugin events. Every method has an empty default except
 * onPluginFileRequest, which implementers must override.
 */
package io.evbenor.core.listeners

import io.evbenor.core.feat.DytePlugin
import kotlinx.serialization.json.JsonObject

interface DytePluginEventsListener {
    fun onPluginActivated(plugin: DytePlugin) {}
    fun onPluginDeactivated(plugin: DytePlugin) {}
    fun onPluginMessage(message: JsonObject) {}
    fun onPluginFileRequest(plugin: DytePlugin)
}
