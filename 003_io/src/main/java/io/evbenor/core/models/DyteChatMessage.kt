/*
 * Open base class holding sender, read flag, plugin id, message type and time.
 */
package io.evbenor.core.models

open class DyteChatMessage(val userId: String, val displayName: String, val read: Boolean, val pluginId: String?, val type: DyteMessageType, val time: String)
