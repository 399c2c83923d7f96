/*
 * A WebView whose touch handling follows the access level of its plugin. VIEW_ONLY consumes every
 * touch, and outside listeners attach only under FULL_ACCESS.
 */
package io.evbenor.core

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.webkit.WebView
import io.evbenor.core.feat.DytePlugin

@SuppressLint("ClickableViewAccessibility")
class DytePluginWebView(context: Context) : WebView(context) {
    private var plugin: DytePlugin? = null

    // Touch listeners are only attached when the plugin grants full access
    override fun setOnTouchListener(listener: View.OnTouchListener?) {
        // Until setPlugin runs, plugin is null, so any listener set before then is dropped.
        val accessControl = plugin?.config?.accessControl
        if (accessControl == "FULL_ACCESS") {
            super.setOnTouchListener(listener)
        }
    }

    fun setPlugin(dytePlugin: DytePlugin) {
        this.plugin = dytePlugin
        if (dytePlugin.config.accessControl == "VIEW_ONLY") {
            // Calling super bypasses the FULL_ACCESS check above. Returning true consumes each
            // touch before it reaches the page.
            super.setOnTouchListener { _, _ -> true }
        }
    }
}
