/*
 * Mirrors the v1 preset permission JSON: flat flags plus nested produce, chat, plugins and polls
 * groups. Every property is optional, so a sparse answer still decodes. Keys must match exactly,
 * so the spotlight flag is read only from canSpotLight, spelled this way.
 */
package io.evbenor.core.network.models

import io.evbenor.core.network.info.WaitingRoomType
import kotlinx.serialization.Serializable

/**
 * The v1 preset's permissions; an absent flag reads as null and the builders take it as false.
 */
@Serializable
data class UserPresetPermissionsModel(
    val viewType: String? = null,
    val canEditDisplayName: Boolean? = null,
    val hiddenParticipant: Boolean? = null,
    val isRecorder: Boolean? = null,
    val canSpotLight: Boolean? = null,
    val requestProduce: Boolean? = null,
    val canPresent: Boolean? = null,
    val acceptPresentRequests: Boolean? = null,
    val acceptWaitingRequests: Boolean? = null,
    val canDisableParticipantAudio: Boolean? = null,
    val canDisableParticipantVideo: Boolean? = null,
    val kickParticipant: Boolean? = null,
    val pinParticipant: Boolean? = null,
    val canRecord: Boolean? = null,
    val showParticipantList: Boolean? = null,
    val waitingRoomType: WaitingRoomType = WaitingRoomType.SKIP,
    val produce: UserPresetProduce? = null,
    val chat: UserPresetChat? = null,
    val plugins: UserPresetPlugins? = null,
    val polls: UserPresetPolls? = null,
)

/**
 * audio is a bare flag, while video and screenshare are objects that each carry an allow flag.
 */
@Serializable
data class UserPresetProduce(
    val audio: Boolean? = null,
    val video: UserPresetVideo? = null,
    val screenshare: UserPresetScreenshare? = null,
)

/**
 * quality is kept as the server's string and frameRate as an integer; neither is checked here.
 */
@Serializable
data class UserPresetVideo(
    val allow: Boolean? = null,
    val quality: String? = null,
    val frameRate: Int? = null,
)

@Serializable
data class UserPresetScreenshare(val allow: Boolean? = null)

/**
 * Public and private chat are read from the chatPublicProps and chatPrivateProps keys.
 */
@Serializable
data class UserPresetChat(
    val chatPublicProps: ChatPublicPermissions? = null,
    val chatPrivateProps: ChatPrivatePermissions? = null,
)

@Serializable
data class ChatPublicPermissions(
    val canSend: Boolean? = null,
    val text: Boolean? = null,
    val files: Boolean? = null,
)

/**
 * Only private chat carries canReceive.
 */
@Serializable
data class ChatPrivatePermissions(
    val canSend: Boolean? = null,
    val text: Boolean? = null,
    val files: Boolean? = null,
    val canReceive: Boolean? = null,
)

@Serializable
data class UserPresetPlugins(
    val canStart: Boolean? = null,
    val canClose: Boolean? = null,
    val canEditAcl: Boolean? = null,
)

@Serializable
data class UserPresetPolls(
    val canCreate: Boolean? = null,
    val canVote: Boolean? = null,
    val canView: Boolean? = null,
)
