/*
 * Chat message for a file, always typed FILE, whose fileUri may be null.
 */
package io.evbenor.core.models

class DyteFileMessage(userId: String, displayName: String, read: Boolean, pluginId: String?, val name: String, val fileUri: String?, time: String) : DyteChatMessage(userId, displayName, read, pluginId, DyteMessageType.FILE, time)
