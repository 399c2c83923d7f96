/*
 * Decoded from the v2 participant answer. A field without a default makes the whole answer fail to
 * decode when the server omits it, while defaulted fields tolerate gaps.
 */
package io.evbenor.core.network.models

import kotlinx.serialization.Serializable

/**
 * The v2 preset, answered with the participant; media canProduce, stageAccess, recorderType and
 * waitingRoomType are enum names kept as strings.
 */
@Serializable
data class ParticipantPreset(
    val name: String,
    val config: ParticipantPresetConfig,
    val permissions: ParticipantPresetPermissions,
)

/**
 * recorderType falls back to "NONE" and canLiveStream to false; isRecorder, canSpotlight,
 * stageEnabled and stageAccess stay null when absent.
 */
@Serializable
data class ParticipantPresetPermissions(
    val canEditDisplayName: Boolean,
    val hiddenParticipant: Boolean,
    val isRecorder: Boolean? = null,
    val recorderType: String = "NONE",
    val canSpotlight: Boolean? = null,
    val stageEnabled: Boolean? = null,
    val stageAccess: String? = null,
    val showParticipantList: Boolean,
    val acceptWaitingRequests: Boolean,
    val waitingRoomType: String,
    val disableParticipantAudio: Boolean,
    val disableParticipantVideo: Boolean,
    val kickParticipant: Boolean,
    val pinParticipant: Boolean,
    val canRecord: Boolean,
    val canLiveStream: Boolean = false,
    val media: ParticipantMediaPreset,
    val plugins: ParticipantPluginPreset,
    val polls: ParticipantPollPreset,
    val chat: ParticipantChatPreset,
)

/**
 * All three poll flags are required.
 */
@Serializable
data class ParticipantPollPreset(
    val canCreate: Boolean,
    val canVote: Boolean,
    val canView: Boolean,
)

/**
 * Public chat has no canReceive, unlike PrivateChatPreset.
 */
@Serializable
data class PublicChatPreset(
    val canSend: Boolean,
    val text: Boolean,
    val files: Boolean,
)

@Serializable
data class PrivateChatPreset(
    val canSend: Boolean,
    val canReceive: Boolean,
    val text: Boolean,
    val files: Boolean,
)

/**
 * Nothing reads these stream settings; their fields are left to the server.
 */
@Serializable
class VideoConfig

/**
 * Being empty, these classes decode any object, because the shared Json's ignoreUnknownKeys drops
 * all its fields.
 */
@Serializable
class VideoStreamConfig

@Serializable
class UserPresetDesignColors
