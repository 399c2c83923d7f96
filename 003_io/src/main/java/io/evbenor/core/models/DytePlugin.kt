/*
 * Tracks whether a plugin is active and lazily builds its single web view. The plugins controller
 * drives activation: activate and deactivate forward to it, while enableLocal and disableLocal set
 * or clear the local token, URL and active flag. The web view, made on the first getPluginView,
 * loads the stored URL and sends messages and file requests back to the plugins controller.
 * submitEvent and uploadFile reach it only once it exists.
 */
package io.evbenor.core.models

import android.webkit.WebView
import io.evbenor.core.controllers.IControllerContainer
import io.evbenor.core.network.models.PluginConfigResponse
import io.evbenor.core.platform.DytePluginFile
import io.evbenor.core.platform.IDyteWebView
import io.evbenor.core.platform.IDyteWebViewListener
import kotlinx.serialization.json.JsonObject

class DytePlugin internal constructor(
    val id: String,
    val name: String,
    val description: String,
    val picture: String,
    val isPrivate: Boolean,
    val staggered: Boolean,
    val baseURL: String,
    private val controllerContainer: IControllerContainer
) {
    var enabledBy: String? = null

    val isActive: Boolean
        get() {
            return _isActive
        }
    private var _isActive: Boolean = false

    private var authToken: String? = null
    private var urlToLoad: String? = null
    private val webViews = mutableMapOf<String, IDyteWebView>()

    /**
     * Messages are reported with the plugin id, while file requests pass the whole plugin.
     */
    private val webViewListener = object : IDyteWebViewListener {
        override fun onWebViewMessage(message: JsonObject) {
            controllerContainer.pluginsController.onPluginWebViewMessage(id, message)
        }

        override fun onFileRequest() {
            controllerContainer.pluginsController.onPluginFileRequest(this@DytePlugin)
        }
    }

    /**
     * Returns Success with no controller call when already active; deactivate mirrors this when
     * inactive.
     */
    fun activate(): DyteActionResult {
        if (!isActive) {
            return controllerContainer.pluginsController.activatePlugin(this)
        } else {
            return DyteActionResult.Success
        }
    }

    fun deactivate(): DyteActionResult {
        if (isActive) {
            return controllerContainer.pluginsController.deactivatePlugin(this)
        } else {
            return DyteActionResult.Success
        }
    }

    internal fun submitEvent(payload: JsonObject) {
        // Events sent before getPluginView has made a view are dropped.
        webViews[KEY_DEFAULT_WEBVIEW]?.submitEvent(payload)
    }

    fun getPluginView(): WebView {
        // The view is cached under one key, and the URL is loaded only when it is created; after
        // disableLocal removes it, the next call builds a fresh one.
        val webView = webViews[KEY_DEFAULT_WEBVIEW] ?: run {
            val webView = controllerContainer.platformUtilsProvider.createWebView()
            webView.initializeWebView()
            webView.setListener(webViewListener)
            urlToLoad?.let { webView.loadURL(it) }
            webViews[KEY_DEFAULT_WEBVIEW] = webView
            webViews.getValue(KEY_DEFAULT_WEBVIEW)
        }
        return webView.getWebView()
    }

    private fun removePluginView() {
        webViews.remove(KEY_DEFAULT_WEBVIEW)
    }

    fun uploadFile(file: DytePluginFile) {
        webViews[KEY_DEFAULT_WEBVIEW]?.uploadFile(file)
    }

    var config: PluginConfigResponse? = null

    /**
     * Calls are ignored while active, so the token, URL and enabler can only be replaced after
     * disableLocal.
     */
    internal fun enableLocal(authToken: String, url: String, enabledBy: String) {
        if (isActive) {
            return
        }
        this.authToken = authToken
        this.enabledBy = enabledBy
        this.urlToLoad = url
        _isActive = true
    }

    internal fun disableLocal() {
        if (!isActive) {
            return
        }

        // The listener is detached before the view is dropped so a lingering view stops forwarding
        // to the controller.
        webViews[KEY_DEFAULT_WEBVIEW]?.removeListener()

        removePluginView()
        _isActive = false
    }

    companion object {
        private const val KEY_DEFAULT_WEBVIEW = "default"
    }
}
