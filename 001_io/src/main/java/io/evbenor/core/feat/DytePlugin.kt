/*
 * Holds one plugin's metadata and its local runtime state (active flag, enabler, auth token, URL
 * to load), and lazily builds the single web view that displays it. State changes and calls into
 * the plugins controller are queued on a single-threaded scope, so they run in the order they were
 * submitted, and the public getters block until that queue reaches their read. Calls that touch
 * the web view switch to the main dispatcher. Messages and file requests from the view come back
 * through the listener and are forwarded to the plugins controller.
 */
package io.evbenor.core.feat

import android.webkit.WebView

import io.evbenor.core.ThreadSafeMap
import io.evbenor.core.controllers.IControllerContainer
import io.evbenor.core.network.models.PluginConfig
import io.evbenor.core.platform.DytePluginFile
import io.evbenor.core.platform.IDyteWebView
import io.evbenor.core.platform.IDyteWebViewListener

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.newSingleThreadContext
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonObject

class DytePlugin internal constructor(
    val id: String,
    val name: String,
    val description: String,
    val picture: String,
    val isPrivate: Boolean,
    val staggered: Boolean,
    val baseURL: String,
    internal val controller: IControllerContainer,
) {
    /**
     * Keyed by name, but the shown code only ever uses KEY_DEFAULT_WEBVIEW, so at most one view
     * exists.
     */
    internal val webViews = ThreadSafeMap<String, IDyteWebView>()
    internal var _enabledBy: String? = null
    /**
     * Reads through the serial scope, so the caller blocks until all earlier queued updates have
     * run and then sees their result.
     */
    val enabledBy: String?
        get() = runBlocking {
            withContext(serialScope.coroutineContext) {
                _enabledBy
            }
        }

    /** How the app may use the plugin's view, from the self preset; FULL_ACCESS unless it names the plugin. */
    val config: PluginConfig
        get() = controller.presetController.permissions.plugins.config[id] ?: PluginConfig()
    private var authToken: String? = null
    /**
     * Set by enableLocal and loaded only when getPluginView first creates the view.
     */
    private var urlToLoad: String? = null

    internal var _isActive = false
    val isActive: Boolean
        get() = runBlocking {
            withContext(serialScope.coroutineContext) {
                _isActive
            }
        }

    // Single-threaded scope so all plugin state changes run one after another
    private val serialScope = CoroutineScope(newSingleThreadContext("DytePluginScope"))

    /**
     * Pushes each web view callback onto the serial scope, so it is handled in order with state
     * changes.
     */
    private val webViewListener = object : IDyteWebViewListener {
        override fun onWebViewMessage(message: JsonObject) {
            serialScope.launch {
                controller.pluginsController.handlePluginMessage(id, message)
            }
        }

        override fun onFileRequest() {
            serialScope.launch {
                controller.pluginsController.handlePluginFileRequest(this@DytePlugin)
            }
        }
    }

    /**
     * If no view has been created yet, the event is dropped.
     */
    internal fun submitEvent(payload: JsonObject) {
        serialScope.launch {
            withContext(Dispatchers.Main) {
                webViews.get(KEY_DEFAULT_WEBVIEW)?.submitEvent(payload)
            }
        }
    }

    fun activate() {
        serialScope.launch {
            // The check runs inside the queued block, so it sees the state left by earlier queued
            // work rather than the state at call time.
            if (!_isActive) {
                controller.pluginsController.activatePlugin(id, staggered)
            }
        }
    }

    fun deactivate() {
        serialScope.launch {
            if (isActive) {
                controller.pluginsController.deactivatePlugin(id)
            }
        }
    }

    fun getPluginView(): WebView {
        // A view is built only when none is stored, and later calls reuse it without loading the
        // URL again.
        return webViews.getOrElse(KEY_DEFAULT_WEBVIEW) {
            val webView = controller.platformUtilsProvider.createWebView()
            webView.initializeWebView()
            webView.setListener(webViewListener)
            urlToLoad?.let { url ->
                webView.loadURL(url)
            }
            webViews.set(KEY_DEFAULT_WEBVIEW, webView)
            webViews.getValue(KEY_DEFAULT_WEBVIEW)
        }.webView
    }

    private fun removePluginView() {
        webViews.remove(KEY_DEFAULT_WEBVIEW)
    }

    fun uploadFile(file: DytePluginFile) {
        serialScope.launch {
            withContext(Dispatchers.Main) {
                webViews.get(KEY_DEFAULT_WEBVIEW)?.uploadFile(file)
            }
        }
    }

    /**
     * Ignored while already active, so a second enable keeps the first token, URL and enabler.
     */
    internal fun enableLocal(authToken: String, url: String, enabledBy: String) {
        serialScope.launch {
            if (!_isActive) {
                this@DytePlugin.authToken = authToken
                this@DytePlugin._enabledBy = enabledBy
                this@DytePlugin.urlToLoad = url
                this@DytePlugin._isActive = true
            }
        }
    }

    internal fun disableLocal() {
        serialScope.launch {
            if (_isActive) {
                // Detaches the listener and then drops the view, so the next getPluginView call
                // builds a fresh one.
                webViews.get(KEY_DEFAULT_WEBVIEW)?.removeListener()
                removePluginView()
                _isActive = false
            }
        }
    }

    companion object {
        private const val KEY_DEFAULT_WEBVIEW = "default"
    }
}
