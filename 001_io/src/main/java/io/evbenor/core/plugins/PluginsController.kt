/*
 * Tracks every plugin known to the controller and the subset that is active, both keyed by plugin
 * id. The public activate and deactivate calls check the preset's plugin permissions before
 * handing off to the subclass's launch and close hooks. Subclasses enable a plugin for the local
 * user by authorizing it through the API client, building its URL and adding it to the active map.
 * Events are forwarded only to active plugins, and file requests are published through the event
 * controller.
 */
package io.evbenor.core.plugins

import io.evbenor.core.controllers.DyteEventType
import io.evbenor.core.controllers.IControllerContainer
import io.evbenor.core.feat.DytePlugin
import io.ktor.http.URLBuilder
import kotlinx.serialization.json.JsonObject

abstract class PluginsController(private val controllerContainer: IControllerContainer) {
    /**
     * Subclasses fill this map; enablePluginForLocalUser only looks plugins up in it.
     */
    protected val _allPlugins: MutableMap<String, DytePlugin> = mutableMapOf()
    protected val _activePlugins: MutableMap<String, DytePlugin> = mutableMapOf()

    /**
     * toList copies the values, so later map changes don't alter a list already returned.
     */
    fun getAllPlugins() = _allPlugins.values.toList()

    fun getActivePlugins() = _activePlugins.values.toList()

    /**
     * Throws UnsupportedOperationException before launchPlugin runs when the preset does not allow
     * launching.
     */
    suspend fun activatePlugin(pluginId: String, staggered: Boolean) {
        if (!controllerContainer.presetController.permissions.plugins.canLaunch) {
            throw UnsupportedOperationException("can not start plugin")
        }
        launchPlugin(pluginId, staggered)
    }

    abstract suspend fun init()

    /** Stops the controller's own work; the client is not used after this. */
    abstract fun release()

    protected abstract suspend fun launchPlugin(pluginId: String, staggered: Boolean)

    protected abstract suspend fun closePlugin(pluginId: String)

    /**
     * Throws UnsupportedOperationException before closePlugin runs when the preset does not allow
     * closing.
     */
    suspend fun deactivatePlugin(pluginId: String) {
        if (!controllerContainer.presetController.permissions.plugins.canClose) {
            throw UnsupportedOperationException("can not close plugin")
        }
        closePlugin(pluginId)
    }

    abstract suspend fun handlePluginMessage(pluginId: String, message: JsonObject)

    fun handlePluginFileRequest(plugin: DytePlugin) {
        controllerContainer.eventController.triggerEvent(
            DyteEventType.OnPluginFileRequest(plugin)
        )
    }

    protected fun submitEventToPlugin(pluginId: String, payload: JsonObject) {
        // An id missing from the active map makes the payload drop silently.
        val plugin = _activePlugins[pluginId] ?: return
        plugin.submitEvent(payload)
    }

    protected suspend fun enablePluginForLocalUser(pluginId: String, enabledBy: String) {
        // already enabled
        if (_activePlugins.containsKey(pluginId)) return
        val plugin = _allPlugins[pluginId] ?: return
        // already active
        if (plugin.isActive) return
        val response = try {
            controllerContainer.apiClient.authorizePlugin(plugin.id)
        } catch (e: Exception) {
            // plugin stays disabled if authorization fails
            return
        }
        try {
            val pluginAuthToken = response.data.token
            // The auth, pluginId and backend values are set through parameters, so they are
            // encoded. The parent value is set through encodedParameters, so the * is left
            // unescaped.
            val pluginUrl = URLBuilder(plugin.baseURL).apply {
                this.parameters.apply {
                    set("auth", pluginAuthToken)
                    set("pluginId", plugin.id)
                    set("backend", controllerContainer.metaController.baseUrl)
                }
                this.encodedParameters.apply {
                    set("parent", "*")
                }
            }
            plugin.enableLocal(pluginAuthToken, pluginUrl.buildString(), enabledBy)
            // The plugin is stored as active only after enableLocal returns, so a throw leaves it
            // out of the map and a later call can try again.
            _activePlugins[plugin.id] = plugin
        } catch (e: Exception) {
            // failures while enabling are ignored
        }
    }

}
