/*
 * Receives messages posted by the page, and is notified when the page requests a file.
 */
package io.evbenor.core.platform

import kotlinx.serialization.json.JsonObject

interface IDyteWebViewListener {

    fun onWebViewMessage(message: JsonObject)
    fun onFileRequest()
}
