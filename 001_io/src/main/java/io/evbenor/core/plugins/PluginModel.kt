/*
 * Tracks whether one plugin is enabled locally and builds the messages that carry data for it.
 * enableLocal gets an auth token from the API client, builds the plugin URL from baseUrl, and
 * records the token, URL and enabler. disableLocal clears those same fields. The four state
 * properties can be read from outside but are written only by these two methods.
 * formatSendDataPayload serializes any value and wraps it in one of two envelopes, chosen by
 * pluginSocketServer.
 */
package io.evbenor.core.plugins

import io.evbenor.core.Result
import io.evbenor.core.network.IApiClient
import io.evbenor.core.observability.DyteLogger
import io.evbenor.core.utils.JsonUtils
import io.ktor.http.URLBuilder
import io.ktor.http.set
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject

internal class PluginModel(
    internal val id: String,
    private val baseUrl: String,
    internal val dyteBaseUrl: String,
    private val pluginsApi: IApiClient,
    private val pluginSocketServer: String,
) {

    private val logger = DyteLogger

    var enabledBy: String? = null
        private set /*Should only be set internally*/

    var authToken: String? = null
        private set /*Should only be set internally*/

    var urlToLoad: String? = null
        private set /*Should only be set internally*/

    var active: Boolean = false
        private set /*Should only be set internally*/

    /**
     * An already active plugin returns Success without calling the API, so a second enable keeps
     * the first enabler and token.
     */
    suspend fun enableLocal(enabledBy: String): Result<Unit, Exception> {
        if (active) {
            logger.info("PluginModel::enableLocal::success already active")
            return Result.Success(Unit)
        }

        return try {
            val response = pluginsApi.authorizePlugin(id)
            val pluginAuthToken = response.data.token

            /* Creating the Plugin URL to be loaded in WebView
                     * baseUrl + auth, pluginId, backend and parent query parameters */

            val pluginUrl = URLBuilder(baseUrl)
            pluginUrl.set {
                parameters.set("auth", pluginAuthToken)
                parameters.set("pluginId", id)
                parameters.set("backend", dyteBaseUrl)
                // Through encodedParameters the "*" goes into the URL as given, without
                // percent-encoding.
                encodedParameters.set("parent", "*")
            }
            // active is checked again after the suspending authorize call. If another enable
            // completed in between, its state is kept, this token is dropped, and Success is still
            // returned.
            if (!active) {
                authToken = pluginAuthToken
                urlToLoad = pluginUrl.buildString()
                this.enabledBy = enabledBy
                active = true
            }
            logger.info("PluginModel::enableLocal::success")
            Result.Success(Unit)
        } catch (e: Exception) {
            logger.error("PluginModel::enableLocal::failure", e)
            Result.Failure(e)
        }
    }

    /**
     * Returns Success whether or not the plugin was active.
     */
    fun disableLocal(): Result<Unit, Exception> {
        if (active) {
            enabledBy = null
            authToken = null
            urlToLoad = null
            active = false
        }
        logger.info("PluginModel::disableLocal::success")
        return Result.Success(Unit)
    }

    /**
     * Returns null when serializeAny yields null for data. Otherwise it builds an inner object of
     * eventName and data.
     */
    fun formatSendDataPayload(eventName: String, data: Any?): PluginMessage? {
        val dataJsonElement=
            JsonUtils.serializeAny(data) ?: run {
                logger.info("PluginModel::formatSendDataPayload::invalid data for $eventName")
                return null
            }

        val sendDataPayloadJsonObject = buildJsonObject {
            put(KEY_SEND_DATA_EVENT_NAME, eventName)
            put(KEY_SEND_DATA_DATA, dataJsonElement)
        }

        // Only the exact value "socket-service" picks the socket-service envelope. Any other value
        // gets the room-node envelope.
        val sendDataJsonObject =
            if (pluginSocketServer== "socket-service") {
                createSocketServiceSendDataJsonObject(sendDataPayloadJsonObject)
            } else createRoomNodeSendDataJsonObject(sendDataPayloadJsonObject)

        return PluginMessage(sendDataJsonObject)
    }

    /**
     * Wraps the result as type plus a payload holding pluginId and "data". Because the inner
     * object also has a "data" key, the caller's value ends up at payload.data.data.
     */
    private fun createRoomNodeSendDataJsonObject(dataJsonObject: JsonObject): JsonObject {
        return buildJsonObject {
            put("type", TYPE_PLUGIN_INTERNAL_DATA)
            putJsonObject("payload") {
                put("pluginId", id)
                put(KEY_SEND_DATA_DATA, dataJsonObject)
            }
        }
    }

    /**
     * Here the eventName/data object is itself the payload, with no pluginId.
     */
    private fun createSocketServiceSendDataJsonObject(payloadJsonObject:JsonObject): JsonObject {
        return buildJsonObject {
            put("type", LocalPluginEvent.SEND_DATA.id)
            put("uuid", "")
            put("payload", payloadJsonObject)
        }
    }

    companion object {
        private const val KEY_SEND_DATA_EVENT_NAME = "eventName"
        private const val KEY_SEND_DATA_DATA = "data"
        private const val TYPE_PLUGIN_INTERNAL_DATA = "websocket/plugin-internal-data"
    }
}
