package io.evbenor.core.plugins

import kotlinx.serialization.json.JsonObject

/**
 * A message for a plugin's socket server, already in that server's shape.
 */
internal class PluginMessage(val message: JsonObject)
