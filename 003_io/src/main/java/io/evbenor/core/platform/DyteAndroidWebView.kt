/*
 * Hosts a page in an Android WebView and bridges JSON messages both ways. Page calls to
 * window.parent.postMessage reach WebViewInterface, which parses them and passes them to the
 * current listener. In the other direction, submitEvent pushes native payloads into the page as
 * window.postMessage calls. A file input triggers onShowFileChooser, which stores the callback and
 * asks the listener via onFileRequest, and the host answers later with uploadFile.
 */
package io.evbenor.core.platform

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.net.Uri
import android.webkit.JavascriptInterface
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject

@SuppressLint("SetJavaScriptEnabled")
internal class DyteAndroidWebView(private val utilsProvider: IDytePlatformUtilsProvider) :
    IDyteWebView {
    companion object {
        private const val NAME_JS_INTERFACE = "WebViewInterface"

        // Forwards the page's window.parent.postMessage calls to the native JS interface
        internal val jsListenerScript = """window.parent = {};
window.parent.postMessage = function(message) {
  var formattedJSON = JSON.stringify(message);
  $NAME_JS_INTERFACE.postMessage(formattedJSON);
};"""
    }

    /**
     * Built at construction from the provider's activity, which must be a Context or the cast
     * throws.
     */
    override val webView: WebView =
        WebView(utilsProvider.platformUtils.getActivity() as Context)
    private var listener: IDyteWebViewListener? = null
    private var filePathCallback: ValueCallback<Array<Uri>>? = null

    private val jsWebViewInterface = WebViewInterface()

    override fun loadURL(url: String) {

        webView.loadUrl(url)
    }


    /**
     * Call this before loadURL, because the JavaScript interface and clients only take effect on
     * pages loaded after they are set.
     */
    override fun initializeWebView() {
        bindWebView(webView)
    }

    override fun setListener(listener: IDyteWebViewListener) {
        this.listener = listener
        // The bridge keeps its own copy of the listener, so both references are set and cleared
        // together.
        jsWebViewInterface.setInterfaceListener(listener)
    }

    override fun removeListener() {
        this.listener = null
        jsWebViewInterface.removeInterfaceListener()
    }


    private fun bindWebView(webView: WebView) {

        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.settings.databaseEnabled = true
        webView.settings.mediaPlaybackRequiresUserGesture = false
        webView.clearCache(true)
        webView.clearHistory()
        webView.addJavascriptInterface(
            jsWebViewInterface,
            NAME_JS_INTERFACE
        )
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // The script is injected again after every load because a navigation discards the
                // previous page's window.parent override.
                view?.evaluateJavascript(
                    jsListenerScript
                ) { }
            }

        }

        webView.setWebChromeClient(object : WebChromeClient() {
            override fun onShowFileChooser(
                webView: WebView?,
                filePathCallback: ValueCallback<Array<Uri>>?,
                fileChooserParams: FileChooserParams?
            ): Boolean {
                this@DyteAndroidWebView.filePathCallback = filePathCallback
                listener?.onFileRequest()
                // Returning true tells the WebView the request is handled and that the stored
                // callback will be answered later.
                return true
            }
        })
    }

    override fun submitEvent(payload: JsonObject) {
        // A JsonObject prints as a JSON literal, so {"a":1} becomes window.postMessage({"a":1});
        // in the page.
        webView.evaluateJavascript(
            """
        window.postMessage($payload);
      """.trimIndent(), null
        )
    }
    override fun uploadFile(dytePluginFile: DytePluginFile) {
        // A non-OK result or a missing Intent counts as a cancel and delivers null, which releases
        // the page's file input.
        if (dytePluginFile.resultCode == Activity.RESULT_OK && dytePluginFile.data != null) {
            filePathCallback?.onReceiveValue(
                WebChromeClient.FileChooserParams.parseResult(
                    dytePluginFile.resultCode,
                    dytePluginFile.data
                )
            )
        } else {
            filePathCallback?.onReceiveValue(null)
        }
        // Each callback accepts only one value, so clearing it turns repeat calls into no-ops
        // until the next chooser request.
        filePathCallback = null
    }

    private class WebViewInterface {
        private var interfaceListener: IDyteWebViewListener? = null

        fun setInterfaceListener(listener: IDyteWebViewListener) {
            this.interfaceListener = listener
        }

        fun removeInterfaceListener() {
            this.interfaceListener = null
        }

        @JavascriptInterface
        fun postMessage(messageJson: String) {
            // Runs on the WebView's JavaBridge thread rather than the main thread; parsing throws
            // on malformed JSON or on any message that isn't a JSON object.
            interfaceListener?.onWebViewMessage(Json.parseToJsonElement(messageJson).jsonObject)
        }
    }
}
