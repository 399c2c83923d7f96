/*
 * Serializable wrapper; a missing data key decodes to a null StopLiveStreamData.
 */
package io.evbenor.core.network.models

import kotlinx.serialization.Serializable

@Serializable
data class StopLiveStreamResponse(
    val data: StopLiveStreamData? = null
)
