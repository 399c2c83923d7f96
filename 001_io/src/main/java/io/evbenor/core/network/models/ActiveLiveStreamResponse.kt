/*
 * Decodes a JSON envelope whose data field holds one LiveStreamData.
 */
package io.evbenor.core.network.models

import kotlinx.serialization.Serializable

@Serializable
data class ActiveLiveStreamResponse(
    val data: LiveStreamData
)
