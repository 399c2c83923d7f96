/*
 * Turns outgoing plugin messages into JSON bytes and incoming event payloads back into JSON
 * objects, on top of a socket service. send chooses a set of fields for each message subtype and
 * serializes it with the shared Json instance. It then passes the bytes to the socket service
 * along with the message's event and id. subscribe registers one callback per event id and parses
 * each payload before calling the listener.
 */
package io.evbenor.core.plugins.socketservice

import io.evbenor.core.socket.socketservice.SocketService
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put

/**
 * Plugin messages over the socket service: each goes under its event id with its fields as a JSON
 * object, and received events are handed on as JSON objects.
 */
internal class DefaultPluginsSocketHandler(private val socketService: SocketService, private val json: Json) {

    suspend fun send(message: PluginSocketMessage) {
        val payload = when (message) {
            is PluginSocketMessage.AddPlugin -> buildJsonObject {
                put("pluginId", message.pluginId)
                put("enabledBy", message.enabledBy)
            }
            is PluginSocketMessage.RemovePlugin -> buildJsonObject {
                put("pluginId", message.pluginId)
                put("disabledBy", message.disabledBy)
            }
            is PluginSocketMessage.CustomPluginEventToRoom -> buildJsonObject {
                put("pluginId", message.pluginId)
                put("pluginData", message.pluginData)
            }
            else -> throw IllegalArgumentException("$message is not sent by this handler")
        }
        // The JSON text goes out as UTF-8 bytes together with the message's own event and id, so
        // the event id is decided by the message, not by this handler.
        socketService.send(message.event, json.encodeToString(JsonObject.serializer(), payload).encodeToByteArray(), message.id)
    }

    /** Events with no payload are dropped. */
    fun subscribe(event: PluginsSocketEvent, listener: (JsonObject) -> Unit) {
        // The first two callback arguments are ignored. Payload bytes are decoded as UTF-8 and
        // must form a JSON object, or jsonObject throws inside the callback.
        socketService.subscribe(event.id) { _, _, payload ->
            payload?.let { listener(json.parseToJsonElement(it.decodeToString()).jsonObject) }
        }
    }
}
