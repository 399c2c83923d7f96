/*
 * Keeps the plugins not listed in v1Plugins, using a plugin socket handler. init loads them from
 * the API and subscribes to add/enable, remove/disable and custom-event messages, whose payloads
 * are read in the callback and applied on one single-thread scope. launchPlugin and closePlugin
 * only send a message tagged with self's peer id, and the active map changes when the room's
 * message comes back.
 */
package io.evbenor.core.plugins.socketservice

import io.evbenor.core.controllers.DyteEventType
import io.evbenor.core.controllers.IControllerContainer
import io.evbenor.core.events.JoinRoomEventReceiver
import io.evbenor.core.feat.DytePlugin
import io.evbenor.core.network.IApiClient
import io.evbenor.core.plugins.LocalPluginEvent
import io.evbenor.core.plugins.PluginsController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.newSingleThreadContext
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonObjectBuilder
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject

/**
 * Plugins over the socket service, for the plugins NOT listed in v1Plugins: add/remove go to the
 * room, and the room's add/enable and remove/disable events enable and disable them locally. The
 * page's requests are answered by LocalPluginEvent id; its other messages go to the room as
 * custom plugin events.
 */
internal class SocketServicePluginsController(
    private val meetingTitle: String,
    private val roomName: String,
    private val orgId: String,
    private val v1Plugins: Set<String>,
    private val apiClient: IApiClient,
    private val pluginsSocketHandler: DefaultPluginsSocketHandler,
    joinRoomEventReceiver: JoinRoomEventReceiver,
    private val controllerContainer: IControllerContainer,
) : PluginsController(controllerContainer) {
    private val serialDispatcher = newSingleThreadContext("SocketServicePluginsController")
    private val serialScope = CoroutineScope(serialDispatcher)

    /**
     * Read from the meta controller on each use.
     */
    private val selfPeerId get() = controllerContainer.metaController.peerId

    override fun release() {
        serialScope.cancel()
        serialDispatcher.close()
    }

    override suspend fun init() {
        apiClient.getPlugins().data.plugins.filter { it.id !in v1Plugins }.forEach {
            _allPlugins[it.id] = DytePlugin(
                it.id, it.name, it.description, it.picture, it.private, it.staggered, it.baseURL, controllerContainer
            )
        }
        // Add and enable-for-room are handled alike; a message without pluginId or enabledBy is
        // dropped.
        listOf(PluginsSocketEvent.ADD_PLUGIN, PluginsSocketEvent.ENABLE_PLUGIN_FOR_ROOM).forEach { event ->
            pluginsSocketHandler.subscribe(event) { payload ->
                val pluginId = payload["pluginId"]?.jsonPrimitive?.content ?: return@subscribe
                val enabledBy = payload["enabledBy"]?.jsonPrimitive?.content ?: return@subscribe
                // Already active plugins are skipped, and OnPluginEnabled fires only if enabling
                // left the plugin in the active map.
                serialScope.launch {
                    if (_activePlugins.containsKey(pluginId)) return@launch
                    enablePluginForLocalUser(pluginId, enabledBy)
                    _activePlugins[pluginId]?.let {
                        controllerContainer.eventController.triggerEvent(DyteEventType.OnPluginEnabled(it))
                    }
                }
            }
        }
        // Remove and disable-for-room are handled alike; an inactive id does nothing.
        listOf(PluginsSocketEvent.REMOVE_PLUGIN, PluginsSocketEvent.DISABLE_PLUGIN_FOR_ROOM).forEach { event ->
            pluginsSocketHandler.subscribe(event) { payload ->
                val pluginId = payload["pluginId"]?.jsonPrimitive?.content ?: return@subscribe
                serialScope.launch {
                    val plugin = _activePlugins.remove(pluginId) ?: return@launch
                    plugin.disableLocal()
                    controllerContainer.eventController.triggerEvent(DyteEventType.OnPluginDisabled(plugin))
                }
            }
        }
        pluginsSocketHandler.subscribe(PluginsSocketEvent.CUSTOM_PLUGIN_EVENT_TO_ROOM) { payload ->
            val pluginId = payload["pluginId"]?.jsonPrimitive?.content ?: return@subscribe
            // pluginData must be a JSON object or the message is dropped; it reaches the plugin
            // unchanged.
            val data = payload["pluginData"] as? JsonObject ?: return@subscribe
            serialScope.launch { submitEventToPlugin(pluginId, data) }
        }
    }

    override suspend fun launchPlugin(pluginId: String, staggered: Boolean) {
        pluginsSocketHandler.send(PluginSocketMessage.AddPlugin(pluginId, selfPeerId))
    }

    override suspend fun closePlugin(pluginId: String) {
        pluginsSocketHandler.send(PluginSocketMessage.RemovePlugin(pluginId, selfPeerId))
    }

    override suspend fun handlePluginMessage(pluginId: String, message: JsonObject) {
        // A reply is {"type": event id, "uuid": echoed when the request had one, "payload": {…}}.
        fun reply(event: LocalPluginEvent, fields: JsonObjectBuilder.() -> Unit) = submitEventToPlugin(pluginId, buildJsonObject {
            put("type", event.id)
            message["uuid"]?.let { put("uuid", it) }
            putJsonObject("payload", fields)
        })
        // type is read as an integer; a missing or non-integer type gives null, so the message is
        // sent to the room.
        when (message["type"]?.jsonPrimitive?.intOrNull) {
            LocalPluginEvent.GET_ROOM_NAME.id -> reply(LocalPluginEvent.GET_ROOM_NAME) {
                put("roomName", roomName)
                put("organizationId", orgId)
            }
            LocalPluginEvent.GET_DISPLAY_TITLE.id -> reply(LocalPluginEvent.GET_DISPLAY_TITLE) { put("displayTitle", meetingTitle) }
            LocalPluginEvent.GET_PLUGIN_INITIATOR.id -> reply(LocalPluginEvent.GET_PLUGIN_INITIATOR) {
                // JSON null when the plugin is not active.
                put("enabledBy", _activePlugins[pluginId]?.enabledBy)
            }
            // Messages for the app go to its listeners and not to the room.
            LocalPluginEvent.CUSTOM_PLUGIN_EVENT_TO_PARENT.id ->
                controllerContainer.eventController.triggerEvent(DyteEventType.OnPluginMessage(message))
            else -> pluginsSocketHandler.send(PluginSocketMessage.CustomPluginEventToRoom(pluginId = pluginId, pluginData = message))
        }
    }
}
