/*
 * Turns one plugin's metadata into a DytePlugin and gives it the parts it needs to run. A
 * PluginModel holds the plugin's own base URL, the shared Dyte base URL, the API client and the
 * socket server name. The permission config is looked up by plugin id, and each plugin gets its
 * own coroutine scope.
 */
package io.evbenor.core.plugins.factory

import io.evbenor.core.feat.DytePlugin
import io.evbenor.core.network.IApiClient
import io.evbenor.core.network.info.PluginPermissions
import io.evbenor.core.network.models.PluginConfig
import io.evbenor.core.platform.IDytePlatformUtilsProvider
import io.evbenor.core.plugins.PluginModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.newSingleThreadContext

internal class DytePluginFactory(
    private val pluginsApi: IApiClient,
    private val dyteBaseUrl: String,
    private val webViewProvider: IDytePlatformUtilsProvider,
    private val pluginPermissions: PluginPermissions
) {
    fun create(
        id: String,
        name: String,
        description: String,
        picture: String,
        `private`: Boolean,
        staggered: Boolean,
        baseURL: String,
        pluginSocketServer: String
    ): DytePlugin {
        val pluginModel = PluginModel(id, baseURL, dyteBaseUrl, pluginsApi, pluginSocketServer)

        // If no config entry matches this id, the plugin gets PluginConfig("FULL_ACCESS").
        val config = pluginPermissions.config.get(id)
            ?: PluginConfig("FULL_ACCESS")

        // Each call makes a new single-thread dispatcher named "DytePluginScope", so every plugin
        // built here runs on a thread of its own.
        return DytePlugin(
            id = id,
            name = name,
            description = description,
            picture = picture,
            private = `private`,
            staggered = staggered,
            baseURL = baseURL,
            coroutineScope = CoroutineScope(newSingleThreadContext("DytePluginScope")),
            webViewProvider = webViewProvider,
            pluginModel = pluginModel,
            pluginPermissions = config
        )
    }
}
