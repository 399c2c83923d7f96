/*
 * Keeps the plugins of a room-node session. init loads them from the API, listens for four plugin
 * event types and, after each join, enables the plugins active in the room state. Enable, disable
 * and plugin-event pushes are handled one at a time on a single-thread scope, which keeps the
 * active map in order. A plugin's page talks to the room through handlePluginMessage, and release
 * frees the thread.
 */
package io.evbenor.core.plugins.roomnode

import io.evbenor.core.controllers.DyteEventType
import io.evbenor.core.controllers.IControllerContainer
import io.evbenor.core.controllers.ISocketController
import io.evbenor.core.events.JoinRoomEventReceiver
import io.evbenor.core.feat.DytePlugin
import io.evbenor.core.network.IApiClient
import io.evbenor.core.plugins.PluginsController
import io.evbenor.core.socket.ISocketMessageResponseParser
import io.evbenor.core.socket.SocketMessageEventListener
import io.evbenor.core.socket.events.InboundMeetingEventType
import io.evbenor.core.socket.events.OutboundMeetingEventType
import io.evbenor.core.socket.events.payloadmodel.InboundMeetingEvent
import io.evbenor.core.socket.events.payloadmodel.inbound.WebSocketPluginDisabled
import io.evbenor.core.socket.events.payloadmodel.inbound.WebSocketPluginEnabled
import io.evbenor.core.socket.events.payloadmodel.inbound.WebSocketPluginEvent
import io.evbenor.core.socket.events.payloadmodel.outbound.WebSocketRoomState
import io.evbenor.core.socket.events.payloadmodel.outbound.WebSocketRoomStateModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.newSingleThreadContext
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonObjectBuilder
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.encodeToJsonElement
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject

/**
 * Plugins over the room-node socket: addPlugin/removePlugin ask the room, and its
 * enable-plugin/disable-plugin pushes (or the room state on join) enable and disable them locally.
 * enabledBy is the peer id of the peer that launched the plugin.
 */
internal class RoomNodePluginsController(
    private val v1Plugins: Set<String>,
    private val apiClient: IApiClient,
    private val json: Json,
    private val socketController: ISocketController,
    private val socketMessageResponseParser: ISocketMessageResponseParser,
    private val joinRoomEventReceiver: JoinRoomEventReceiver,
    private val controllerContainer: IControllerContainer,
) : PluginsController(controllerContainer) {
    // Plugin state changes run here one after another.
    private val serialDispatcher = newSingleThreadContext("RoomNodePluginsController")
    /**
     * The scope's thread runs both the socket handling and the join collector.
     */
    private val serialScope = CoroutineScope(serialDispatcher)

    private val socketListener = object : SocketMessageEventListener {
        // withContext moves handling onto the serial thread, so the socket's caller suspends until
        // the event has been handled.
        override suspend fun onMessageEvent(event: InboundMeetingEvent) = withContext(serialScope.coroutineContext) {
            when (val payload = event.payload) {
                is WebSocketPluginEnabled -> onEnablePlugin(payload)
                is WebSocketPluginDisabled -> onDisablePlugin(payload)
                is WebSocketPluginEvent -> {
                    // The target plugin is named by the payload's "id"; without it the event is dropped.
                    val pluginId = payload.payload["id"]?.jsonPrimitive?.content ?: return@withContext
                    // The plugin gets the event type and the original payload, as {"type": …,
                    // "payload": {…}}.
                    submitEventToPlugin(pluginId, buildJsonObject {
                        put("type", event.eventType.type)
                        put("payload", payload.payload)
                    })
                }
                else -> {}
            }
        }
    }

    override fun release() {
        serialScope.cancel()
        serialDispatcher.close()
    }

    override suspend fun init() {
        // A plugin listed in v1Plugins is always kept; of the others, those named "v2" are dropped.
        apiClient.getPlugins().data.plugins
            .filter { it.id in v1Plugins || !it.name.contains("v2", true) }
            .forEach {
                // A repeated plugin id replaces the earlier entry.
                _allPlugins[it.id] = DytePlugin(
                    it.id, it.name, it.description, it.picture, it.private, it.staggered, it.baseURL,
                    controllerContainer
                )
            }
        // The same listener serves all four event types; only the three payload kinds matched in
        // it do anything.
        listOf(
            InboundMeetingEventType.WEB_SOCKET_PLUGIN_ENABLED, InboundMeetingEventType.WEB_SOCKET_PLUGIN_DISABLED,
            InboundMeetingEventType.WEB_SOCKET_PLUGIN_EVENT, InboundMeetingEventType.WEB_SOCKET_PLUGIN_DATA
        ).forEach { socketController.addMessageEventListener(it, socketListener) }
        // Plugins already active in the room are enabled once self has joined.
        serialScope.launch {
            // Every join emission reads the room state again, so a rejoin enables the active
            // plugins again; entries without id or enabledBy are skipped. No OnPluginEnabled event
            // fires here.
            joinRoomEventReceiver.joinRoomEvent.collect {
                getRoomState()?.plugins?.forEach { plugin ->
                    enablePluginForLocalUser(plugin.id ?: return@forEach, plugin.enabledBy ?: return@forEach)
                }
            }
        }
    }

    /**
     * An unknown plugin id sends nothing; staggered comes from the caller, not from the stored
     * plugin.
     */
    override suspend fun launchPlugin(pluginId: String, staggered: Boolean) {
        val plugin = _allPlugins[pluginId] ?: return
        socketController.sendMessage(OutboundMeetingEventType.ADD_ROOM_PLUGIN, buildJsonObject {
            put("id", plugin.id)
            put("staggered", staggered)
        })
    }

    /**
     * Sent for any id, known or not.
     */
    override suspend fun closePlugin(pluginId: String) {
        socketController.sendMessage(OutboundMeetingEventType.REMOVE_ROOM_PLUGIN, buildJsonObject {
            put("id", pluginId)
        })
    }

    /**
     * Missing id or enabledBy, or a plugin already active, ends here, so repeated pushes enable
     * once.
     */
    private suspend fun onEnablePlugin(payload: WebSocketPluginEnabled) {
        val pluginId = payload.id ?: return
        val enabledBy = payload.enabledBy ?: return
        if (_activePlugins.containsKey(pluginId)) return
        enablePluginForLocalUser(pluginId, enabledBy)
        // Authorization failures leave the plugin out of the active map, and then no event fires.
        _activePlugins[pluginId]?.let {
            controllerContainer.eventController.triggerEvent(DyteEventType.OnPluginEnabled(it))
        }
    }

    /**
     * An inactive or unknown id does nothing; the plugin leaves the map before it is disabled.
     */
    private fun onDisablePlugin(payload: WebSocketPluginDisabled) {
        val plugin = _activePlugins.remove(payload.id) ?: return
        plugin.disableLocal()
        controllerContainer.eventController.triggerEvent(DyteEventType.OnPluginDisabled(plugin))
    }

    /**
     * Null when the room gives no response or the parsed payload is not a room-state model.
     */
    private suspend fun getRoomState(): WebSocketRoomState? {
        val response = socketController.sendMessage(OutboundMeetingEventType.GET_ROOM_STATE, null) ?: return null
        return (socketMessageResponseParser.parseResponse(response).payload as? WebSocketRoomStateModel)?.roomState
    }

    /**
     * Answers the page's requests: room-state queries from the room state, the plugin's own
     * socket requests passed to the room node as they are with the raw answer handed back, and
     * events meant for the app given to the plugin listeners. Replies echo the request's id and
     * isReplica so the page can pair them.
     */
    override suspend fun handlePluginMessage(pluginId: String, message: JsonObject) {
        // The request's id and isReplica are echoed, or sent as JSON null when absent; a request
        // with id 7 gets a reply whose payload holds "id": 7.
        fun reply(type: String, fields: JsonObjectBuilder.() -> Unit) = submitEventToPlugin(pluginId, buildJsonObject {
            put("type", type)
            putJsonObject("payload") {
                fields()
                put("id", message["id"] ?: JsonNull)
                put("isReplica", message["isReplica"] ?: JsonNull)
            }
        })
        // A missing type falls to the ignored branch; a type that is not a JSON primitive throws.
        when (val type = message["type"]?.jsonPrimitive?.content) {
            "getRoomState", "getJoinedPeers", "getPluginInitiatorId", "getPluginInitiatorUserId" -> {
                // Without a room state the page gets no reply.
                val state = getRoomState() ?: return
                val peers = json.encodeToJsonElement(state.peers.orEmpty())
                // Joined peers need no launcher, so this answer comes even when the plugin is not
                // in the room state.
                if (type == "getJoinedPeers") return reply("websocket/get-joined-peers") { put("peers", peers) }
                // The other answers need the peer that launched this plugin.
                val enabledBy = state.plugins?.firstOrNull { it.id == pluginId }?.enabledBy ?: return
                when (type) {
                    "getRoomState" -> reply("websocket/get-room-state") {
                        put("peers", peers)
                        put("initiatorPeerId", enabledBy)
                        put("plugins", json.encodeToJsonElement(state.plugins.orEmpty()))
                        put("displayTitle", state.displayTitle)
                    }
                    "getPluginInitiatorId" -> reply("websocket/get-plugin-initiator-peer-id") { put("initiatorPeerId", enabledBy) }
                    else -> {
                        // No reply when the launching peer is not among the room's peers or has no
                        // userId.
                        val userId = state.peers?.find { it.id == enabledBy }?.userId ?: return
                        reply("websocket/get-plugin-initiator-user-id") { put("initiatorUserId", userId) }
                    }
                }
            }
            "getPeerInfo" -> sendRaw(pluginId, buildJsonObject {
                put("type", "getPeerInfo")
                putJsonObject("payload") {
                    // Without a peer named, the local peer is meant.
                    put("peerId", message["payload"]?.jsonObject?.get("peerId")?.jsonPrimitive?.content
                        ?: controllerContainer.selfController.self.id)
                    put("id", message["id"] ?: JsonNull)
                    put("isReplica", message["isReplica"] ?: JsonNull)
                }
            })
            "storePluginData", "chatMessage", "getPluginData", "pluginEvent", "enablePluginForUser",
            "enablePluginForAll", "disablePluginForUser" -> sendRaw(pluginId, message)
            "pluginEventToParent" -> controllerContainer.eventController.triggerEvent(DyteEventType.OnPluginMessage(message))
            else -> {}
        }
    }

    /**
     * No response gives no reply. The response must parse as a JSON object or this throws; it is
     * handed to the plugin unchanged.
     */
    private suspend fun sendRaw(pluginId: String, message: JsonObject) {
        val response = socketController.sendMessageSyncGeneric(message) ?: return
        submitEventToPlugin(pluginId, json.parseToJsonElement(response).jsonObject)
    }
}
