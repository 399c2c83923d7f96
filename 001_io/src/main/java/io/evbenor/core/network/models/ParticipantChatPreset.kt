package io.evbenor.core.network.models

import kotlinx.serialization.Serializable

/**
 * Both presets lack defaults, so decoding fails if either key is missing.
 */
@Serializable
data class ParticipantChatPreset(
    val public: PublicChatPreset,
    val private: PrivateChatPreset
)
