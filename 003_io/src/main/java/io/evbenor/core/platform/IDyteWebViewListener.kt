package io.evbenor.core.platform

import kotlinx.serialization.json.JsonObject

internal interface IDyteWebViewListener {

    fun onWebViewMessage(message: JsonObject)
    fun onFileRequest()
}
