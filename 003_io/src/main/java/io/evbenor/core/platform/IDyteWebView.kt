/*
 * Declares the web-view bridge: initialize it, load a URL, push events into the page, attach a
 * listener, and answer file requests through uploadFile.
 */
package io.evbenor.core.platform

import android.webkit.WebView
import kotlinx.serialization.json.JsonObject

interface IDyteWebView {

    fun submitEvent(payload: JsonObject)

    fun initializeWebView()

    fun loadURL(url: String)

    val webView: WebView

    fun setListener(listener: IDyteWebViewListener)

    fun removeListener()
    fun uploadFile(dytePluginFile: DytePluginFile)
}
