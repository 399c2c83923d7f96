package io.evbenor.core.network.models

import kotlinx.serialization.Serializable

/**
 * url is where viewers watch the stream.
 */
@Serializable
data class LiveStreamData(val url: String)
