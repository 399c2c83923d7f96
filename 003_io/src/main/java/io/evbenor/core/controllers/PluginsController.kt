/*
 * Keeps the meeting's plugin catalogue and the subset the local user currently has open, and
 * relays traffic between plugin web views and the meeting socket. init fills the catalogue once
 * from the API client; room-state snapshots and socket enable/disable events then move catalogue
 * entries into or out of the active map, authorising each one and building its launch URL on the
 * way in. activatePlugin and deactivatePlugin only send socket requests after a preset permission
 * check and do not touch either map themselves. Web view requests are answered by querying the
 * socket and pushing the reply back to the requesting plugin on the main thread, and only while
 * that plugin is in the active map. Several methods block the calling thread with runBlocking.
 */
package io.evbenor.core.controllers

import io.evbenor.core.models.DyteActionResult
import io.evbenor.core.models.DytePlugin
import io.evbenor.core.network.models.MultiplePluginResponse
import io.evbenor.core.socket.events.OutboundMeetingEventType
import io.evbenor.core.socket.events.payloadmodel.inbound.WebSocketPluginDisabled
import io.evbenor.core.socket.events.payloadmodel.inbound.WebSocketPluginEnabled
import io.evbenor.core.socket.events.payloadmodel.inbound.WebSocketPluginEvent
import io.evbenor.core.socket.events.payloadmodel.outbound.WebSocketRoomStateModel
import io.ktor.http.URLBuilder
import io.ktor.http.set
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject

/**
 * Both maps are keyed by plugin id and share the same DytePlugin instances; every key in
 * _activePlugins is also in _allPlugins, because enablePluginForLocalUser only activates plugins
 * it finds in the catalogue.
 */
class PluginsController(
    controllerContainer: IControllerContainer,
) : BaseController(controllerContainer), IPluginsController {
    /**
     * All plugins available for the meeting
     */
    private val _allPlugins = mutableMapOf<String, DytePlugin>()
    /**
     * Returns a new list on each read, so callers get a snapshot that later map changes do not
     * alter.
     */
    override val allPlugins get() = _allPlugins.values.toList()

    /**
     * All plugins that are activated and enabled for the local user.
     */
    private val _activePlugins = mutableMapOf<String, DytePlugin>()
    override val activePlugins get() = _activePlugins.values.toList()

    /**
     * Blocks until the API call returns and lets any failure from getPlugins propagate out of
     * runBlocking. It must run before room state or enable events arrive, since those ignore ids
     * that are not already in _allPlugins.
     */
    override fun init() {
        runBlocking(Dispatchers.Default) {
            val plugins: MultiplePluginResponse = controllerContainer.apiClient.getPlugins()
            plugins.data.plugins
                .filter { plugin ->
                    // Skip plugins whose name contains "v2".
                    plugin.name.contains("v2", true).not()
                }
                .forEach { plugin ->
                    val pl =
                        DytePlugin(
                            plugin.id,
                            plugin.name,
                            plugin.description,
                            plugin.picture,
                            plugin.private,
                            plugin.staggered,
                            plugin.baseURL,
                            controllerContainer,
                        )
                    // If the response repeats an id, the later entry replaces the earlier one.
                    _allPlugins[pl.id] = pl
                }
        }
    }

    /**
     * Catalogue ids in the snapshot are enabled one by one; ids not in the catalogue are skipped
     * without error, and a null room state or plugin list does nothing.
     */
    override fun handleRoomState(roomState: WebSocketRoomStateModel) {
        roomState.roomState?.plugins?.forEach { plugin ->
            _allPlugins[plugin.id]?.also { networkPlugin ->
                enablePluginForLocalUser(networkPlugin.id, plugin.enabledBy)
            }
        }
    }

    override fun onEnablePlugin(payload: WebSocketPluginEnabled) {
        val pluginId = payload.id ?: return
        val enabledBy = payload.enabledBy ?: return

        // Guards against a repeated enable event re-authorising the plugin or raising
        // OnPluginEnabled a second time.
        if (_activePlugins[pluginId]?.isActive == true) return

        enablePluginForLocalUser(pluginId, enabledBy)

        // enablePluginForLocalUser swallows its failures, so the map is read again. The event
        // fires only if the plugin was actually stored and reports itself active.
        val plugin = _activePlugins[pluginId]
        if (plugin?.isActive == true) {
            controllerContainer.eventController.triggerEvent(DyteEventType.OnPluginEnabled(plugin))
        }
    }

    /**
     * Gated on canStart. On success it only sends ADD_ROOM_PLUGIN with the id and staggered flag
     * and waits for the send call to return; the reply is not read, and neither map changes here.
     */
    override fun activatePlugin(plugin: DytePlugin): DyteActionResult {
        if (controllerContainer.presetController.permissions.pluginPermissions.canStart.not()) {
            return DyteActionResult.ActionNotPermitted
        }

        runBlocking(Dispatchers.Default) {
            controllerContainer.socketController.sendMessageSync(
                OutboundMeetingEventType.ADD_ROOM_PLUGIN,
                buildJsonObject {
                    put("id", plugin.id)
                    put("staggered", plugin.staggered)
                },
            )
        }
        return DyteActionResult.Success
    }

    /**
     * Gated on canClose rather than canStart, and sends only the plugin id with
     * REMOVE_ROOM_PLUGIN.
     */
    override fun deactivatePlugin(plugin: DytePlugin): DyteActionResult {
        if (controllerContainer.presetController.permissions.pluginPermissions.canClose.not()) {
            return DyteActionResult.ActionNotPermitted
        }

        runBlocking(Dispatchers.Default) {
            controllerContainer.socketController.sendMessageSync(
                OutboundMeetingEventType.REMOVE_ROOM_PLUGIN,
                buildJsonObject {
                    put("id", plugin.id)
                },
            )
        }
        return DyteActionResult.Success
    }

    override fun onDisablePlugin(payload: WebSocketPluginDisabled) {
        // Ids that are not active locally are ignored, so a disable for a never-opened plugin
        // raises no event.
        val plugin = _activePlugins[payload.id] ?: return

        // The plugin is shut down locally before it leaves the map, and listeners then receive the
        // same instance.
        plugin.disableLocal()
        _activePlugins.remove(plugin.id)
        controllerContainer.eventController.triggerEvent(DyteEventType.OnPluginDisabled(plugin))
    }

    override fun onPluginSocketEvent(
        type: String,
        payload: WebSocketPluginEvent,
    ) {
        // Events whose payload has no "id" are dropped. For example, type "x" with payload
        // {"id":"p1",...} reaches plugin p1 as {"type":"x","payload":{"id":"p1",...}}.
        val pluginId = payload.payload["id"]?.jsonPrimitive?.content ?: return
        val args =
            buildJsonObject {
                put("type", type)
                put("payload", payload.payload)
            }
        submitEventToPlugin(pluginId, args)
    }

    override fun onPluginWebViewMessage(
        pluginId: String,
        message: JsonObject,
    ) {
        // Dispatches on the message "type". Each handled request echoes the request's "id" and
        // "isReplica" into its reply so the web view can match it, using JSON null where a key is
        // absent. A missing type, "pluginEventToParent" and unknown types produce no reply.
        when (message["type"]?.jsonPrimitive?.content) {
            "getRoomState" -> {
                val socketResponse =
                    controllerContainer.socketController.sendMessageSync(
                        OutboundMeetingEventType.GET_ROOM_STATE,
                        null,
                    )
                // Expects the GET_ROOM_STATE reply to parse into a WebSocketRoomStateModel
                // payload.
                val roomState = controllerContainer.socketMessageResponseParser.parseResponse(socketResponse).payload as WebSocketRoomStateModel
                val state = roomState.roomState ?: return
                val peers = state.peers ?: emptyList()
                // No reply is sent unless the room state lists this plugin with an enabledBy user
                // who currently has a peer with an id. For example, enabledBy "u1" with peers
                // [{userId "u1", id "peerA"}] yields initiatorPeerId "peerA".
                val enabledBy =
                    state.plugins
                        ?.firstOrNull {
                            it.id == pluginId
                        }?.enabledBy ?: return
                val currentPeerOfEnabledBy = peers.find { it.userId == enabledBy } ?: return
                val peerId = currentPeerOfEnabledBy.id ?: return
                val arg =
                    buildJsonObject {
                        put("type", "websocket/get-room-state")
                        putJsonObject("payload") {
                            put("peers", peers.roomStatePeers(this@PluginsController))
                            put("initiatorUserId", state.initiatorId)
                            put("initiatorPeerId", peerId)
                            // A null plugin list is sent as an empty JSON array rather than
                            // omitted.
                            put("plugins", state.plugins?.roomStatePlugin(enabledBy = enabledBy) ?: JsonArray(emptyList()))
                            put("config", state.config)
                            put("id", message["id"]?.jsonPrimitive ?: JsonNull)
                            put("isReplica", message["isReplica"]?.jsonPrimitive ?: JsonNull)
                        }
                    }
                submitEventToPlugin(pluginId, arg)
            }

            "getJoinedPeers" -> {
                val socketResponse =
                    controllerContainer.socketController.sendMessageSync(
                        OutboundMeetingEventType.GET_ROOM_STATE,
                        null,
                    )
                val roomState =
                    (controllerContainer.socketMessageResponseParser.parseResponse(socketResponse).payload as WebSocketRoomStateModel).roomState
                        ?: return
                // Unlike the initiator lookups, this reply is still sent when there are no peers,
                // carrying the list built from an empty peer list.
                val peers = roomState.peers ?: emptyList()
                submitEventToPlugin(
                    pluginId,
                    buildJsonObject {
                        put("type", "websocket/get-joined-peers")
                        put(
                            "payload",
                            buildJsonObject {
                                put("peers", peers.webSocketPlugin(this@PluginsController))
                                put("id", message["id"]?.jsonPrimitive ?: JsonNull)
                                put("isReplica", message["isReplica"]?.jsonPrimitive ?: JsonNull)
                            },
                        )
                    },
                )
            }

            "getPluginInitiatorId" -> {
                val socketResponse =
                    controllerContainer.socketController.sendMessageSync(
                        OutboundMeetingEventType.GET_ROOM_STATE,
                        null,
                    )
                // Uses the same lookup chain as "getRoomState", but replies with the initiator's
                // peer id only.
                val roomState = controllerContainer.socketMessageResponseParser.parseResponse(socketResponse).payload as WebSocketRoomStateModel
                val state = roomState.roomState ?: return
                val peers = state.peers ?: emptyList()
                val enabledBy =
                    state.plugins
                        ?.firstOrNull {
                            it.id == pluginId
                        }?.enabledBy ?: return
                val currentPeerOfEnabledBy = peers.find { it.userId == enabledBy } ?: return
                val peerId = currentPeerOfEnabledBy.id ?: return
                val arg =
                    buildJsonObject {
                        put("type", "websocket/get-plugin-initiator-peer-id")
                        putJsonObject("payload") {
                            put("initiatorPeerId", peerId)
                            put("id", message["id"]?.jsonPrimitive ?: JsonNull)
                            put("isReplica", message["isReplica"]?.jsonPrimitive ?: JsonNull)
                        }
                    }
                submitEventToPlugin(pluginId, arg)
            }

            "getPluginInitiatorUserId" -> {
                val socketResponse =
                    controllerContainer.socketController.sendMessageSync(
                        OutboundMeetingEventType.GET_ROOM_STATE,
                        null,
                    )
                val roomState =
                    (controllerContainer.socketMessageResponseParser.parseResponse(socketResponse).payload as WebSocketRoomStateModel).roomState
                        ?: return
                // Returns the enabling user id directly, so unlike the peer-id request it needs no
                // matching peer in the room.
                val enabledBy =
                    roomState.plugins
                        ?.firstOrNull {
                            it.id == pluginId
                        }?.enabledBy ?: return
                val arg =
                    buildJsonObject {
                        put("type", "websocket/get-plugin-initiator-user-id")
                        putJsonObject("payload") {
                            put("initiatorUserId", enabledBy)
                            put("id", message["id"]?.jsonPrimitive ?: JsonNull)
                            put("isReplica", message["isReplica"]?.jsonPrimitive ?: JsonNull)
                        }
                    }
                submitEventToPlugin(pluginId, arg)
            }

            "getPeerInfo" -> {
                // With no "peerId" in the request payload, the query is about the local
                // participant, using the self id.
                val peerId =
                    message["payload"]
                        ?.jsonObject
                        ?.get("peerId")
                        ?.jsonPrimitive
                        ?.content ?: controllerContainer.selfController.self.id
                val arg =
                    buildJsonObject {
                        put("type", "getPeerInfo")
                        put(
                            "payload",
                            buildJsonObject {
                                put("peerId", peerId)
                                put("id", message["id"]?.jsonPrimitive ?: JsonNull)
                                put("isReplica", message["isReplica"]?.jsonPrimitive ?: JsonNull)
                            },
                        )
                    }
                // The reply string from sendMessageSyncGeneric is parsed and forwarded whole, so
                // it must be a JSON object.
                val response = controllerContainer.socketController.sendMessageSyncGeneric(arg)
                val jsonResponse = Json { ignoreUnknownKeys = true }.parseToJsonElement(response)
                submitEventToPlugin(pluginId, jsonResponse.jsonObject)
            }

            "storePluginData", "chatMessage", "getPluginData", "pluginEvent", "enablePluginForUser", "enablePluginForAll", "disablePluginForUser" -> {
                // These types go to the socket exactly as the web view sent them, and the parsed
                // reply goes back to the same plugin.
                val response = controllerContainer.socketController.sendMessageSyncGeneric(message)
                val jsonResponse = Json { ignoreUnknownKeys = true }.parseToJsonElement(response)
                submitEventToPlugin(pluginId, jsonResponse.jsonObject)
            }

            "pluginEventToParent" -> {}

            else -> {}
        }
    }

    override fun onPluginFileRequest(plugin: DytePlugin) {
        controllerContainer.eventController.triggerEvent(DyteEventType.OnPluginFileRequest(plugin))
    }

    private fun enablePluginForLocalUser(
        pluginId: String,
        enabledBy: String?,
    ) {
        // Checked before the catalogue lookup so that an already-active plugin is never
        // re-authorised.
        if (_activePlugins.containsKey(pluginId)) {
            // Already enabled for the local user.
            return
        }

        val plugin = _allPlugins[pluginId] ?: return
        // A catalogue plugin that already reports itself active but is not in the map is also left
        // alone.
        if (plugin.isActive) return

        // Blocks the caller through the authorisation call, so handleRoomState waits for each
        // plugin in turn.
        runBlocking(Dispatchers.Default) {
            try {
                val pluginAuthToken =
                    controllerContainer.apiClient
                        .authorizePlugin(plugin.id)
                        .data.token
                // The query gains auth=<token> and pluginId=<id>, added after any parameters
                // already present in baseURL.
                val pluginUrl = URLBuilder(plugin.baseURL)
                pluginUrl.set {
                    parameters.append("auth", pluginAuthToken)
                    parameters.append("pluginId", plugin.id)
                }
                plugin.enableLocal(
                    token = pluginAuthToken,
                    baseUrl = pluginUrl.buildString(),
                    enabledBy = enabledBy,
                )
                // Stored only after enableLocal returns. Any exception from authorisation, URL
                // building or enableLocal leaves the plugin out of the active map, with no event
                // and no log.
                _activePlugins[plugin.id] = plugin
            } catch (ignored: Exception) {
            }
        }
    }

    private fun submitEventToPlugin(
        pluginId: String,
        payload: JsonObject,
    ) {
        // The active-map lookup happens inside the posted block, so a plugin disabled before the
        // block runs receives nothing, and inactive ids are dropped.
        controllerContainer.platformUtilsProvider.platformUtils.runOnMainThread {
            _activePlugins[pluginId]?.submitEvent(payload)
        }
    }
}
