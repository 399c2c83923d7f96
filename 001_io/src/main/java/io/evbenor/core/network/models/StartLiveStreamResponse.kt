/*
 * Serializable wrapper; a missing data key decodes to a null LiveStreamData.
 */
package io.evbenor.core.network.models

import kotlinx.serialization.Serializable

@Serializable
data class StartLiveStreamResponse(
    val data: LiveStreamData? = null
)
