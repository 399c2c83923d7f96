package io.evbenor.core.chat.models

import kotlinx.serialization.Serializable

/**
 * The JSON payload of a file chat message; ChatMessageMapper reads the same keys back.
 */
@Serializable
internal data class SocketServiceFileMessage(val link: String, val name: String, val size: Long)
