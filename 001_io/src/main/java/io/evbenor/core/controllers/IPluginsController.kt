/*
 * Declares plugin state and handling. It covers the allPlugins and activePlugins lists,
 * socket-driven enable, disable and event callbacks, messages from a plugin's web view, and
 * activate and deactivate calls. activatePlugin and deactivatePlugin carry
 * @Throws(Exception::class), so Java callers see a checked exception and Kotlin callers must catch
 * failures themselves. onEnablePlugin suspends while onDisablePlugin does not, so the two cannot
 * be called in the same context.
 */
package io.evbenor.core.controllers

import io.evbenor.core.feat.DytePlugin
import io.evbenor.core.socket.events.payloadmodel.inbound.WebSocketPluginDisabled
import io.evbenor.core.socket.events.payloadmodel.inbound.WebSocketPluginEnabled
import io.evbenor.core.socket.events.payloadmodel.inbound.WebSocketPluginEvent
import io.evbenor.core.socket.events.payloadmodel.outbound.WebSocketRoomStateModel
import kotlinx.serialization.json.JsonObject

interface IPluginsController {

    val allPlugins: List<DytePlugin>
    val activePlugins: List<DytePlugin>

    suspend fun onEnablePlugin(payload: WebSocketPluginEnabled)

    fun onDisablePlugin(payload: WebSocketPluginDisabled)

    fun onPluginSocketEvent(type: String, payload: WebSocketPluginEvent)

    suspend fun onPluginWebViewMessage(pluginId: String, message: JsonObject)

    @Throws(Exception::class)
    suspend fun activatePlugin(plugin: DytePlugin)

    @Throws(Exception::class)
    suspend fun deactivatePlugin(plugin: DytePlugin)

    suspend fun handleRoomState(roomState: WebSocketRoomStateModel)

    fun onPluginFileRequest(plugin: DytePlugin)
}
