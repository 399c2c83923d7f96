/*
 * Chat message for an image, always typed IMAGE; link is required, while fileUri and fileName may
 * be null.
 */
package io.evbenor.core.models

class DyteImageMessage(userId: String, displayName: String, read: Boolean, pluginId: String?, val link: String, val fileUri: String?, val fileName: String?, time: String) : DyteChatMessage(userId, displayName, read, pluginId, DyteMessageType.IMAGE, time)
