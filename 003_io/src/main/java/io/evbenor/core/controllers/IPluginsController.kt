/*
 * Keeps the full list of plugins and the active subset. That state changes through inbound socket
 * payloads, through messages from a plugin web view, and through local activate and deactivate
 * calls that return an action result.
 */
package io.evbenor.core.controllers

import io.evbenor.core.models.DyteActionResult
import io.evbenor.core.models.DytePlugin
import io.evbenor.core.socket.events.payloadmodel.inbound.WebSocketPluginDisabled
import io.evbenor.core.socket.events.payloadmodel.inbound.WebSocketPluginEnabled
import io.evbenor.core.socket.events.payloadmodel.inbound.WebSocketPluginEvent
import io.evbenor.core.socket.events.payloadmodel.outbound.WebSocketRoomStateModel
import kotlinx.serialization.json.JsonObject

internal interface IPluginsController {
    val allPlugins: List<DytePlugin>
    val activePlugins: List<DytePlugin>

    fun onEnablePlugin(payload: WebSocketPluginEnabled)
    fun onDisablePlugin(payload: WebSocketPluginDisabled)
    /**
     * The event type is passed as a separate String next to the payload.
     */
    fun onPluginSocketEvent(type: String, payload: WebSocketPluginEvent)
    /**
     * Web view messages arrive as raw JSON objects keyed by plugin id.
     */
    fun onPluginWebViewMessage(pluginId: String, message: JsonObject)
    fun activatePlugin(plugin: DytePlugin): DyteActionResult
    fun deactivatePlugin(plugin: DytePlugin): DyteActionResult
    /**
     * Initial plugin state can come from the room state payload, the same type the participant
     * controller handles.
     */
    fun handleRoomState(roomState: WebSocketRoomStateModel)
    fun onPluginFileRequest(plugin: DytePlugin)
}
