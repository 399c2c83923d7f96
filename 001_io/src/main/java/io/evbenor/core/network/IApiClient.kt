/*
 * Declares the remote operations a meeting session relies on: room and participant lookup,
 * presets, ICE servers, recording, plugins, log upload, live streaming and IP details. Every
 * member except getClient suspends, so callers need a coroutine.
 */
package io.evbenor.core.network

import io.evbenor.core.network.info.MeetingSessionInfo
import io.evbenor.core.network.info.ParticipantInfo
import io.evbenor.core.network.info.RecordingInfo
import io.evbenor.core.network.models.IceServersWrapper
import io.evbenor.core.network.models.IpDetailsResponsePayload
import io.evbenor.core.network.models.MultiplePluginResponse
import io.evbenor.core.network.models.PluginAuthResponse
import io.evbenor.core.network.models.PluginConfigResponse
import io.evbenor.core.network.models.PluginResponse
import io.evbenor.core.network.models.UserPresetDataWrapper
import io.evbenor.core.observability.PostDyteLogs
import io.ktor.client.HttpClient

interface IApiClient {
  suspend fun getRoomNodeData(): MeetingSessionInfo

  suspend fun getParticipantInfo(): ParticipantInfo

  suspend fun getUserPreset(): UserPresetDataWrapper

  suspend fun getICEServers(): IceServersWrapper

  suspend fun startRecording(): RecordingInfo

  /**
   * Expects a RecordingInfo, such as one returned by startRecording or getActiveRecording.
   */
  suspend fun stopRecording(recordingInfo: RecordingInfo)

  suspend fun getActiveRecording(): RecordingInfo

  suspend fun getPlugins(): MultiplePluginResponse

  suspend fun getPluginDetails(pluginId: String): PluginResponse

  /**
   * Keyed by a plugin base URL, unlike the id-keyed plugin calls.
   */
  suspend fun getPluginConfig(pluginBaseUrl: String): PluginConfigResponse

  suspend fun authorizePlugin(pluginId: String): PluginAuthResponse

  suspend fun uploadLogs(logs: PostDyteLogs)

  suspend fun getLiveStreamUrl(): String

  suspend fun startLiveStream()

  suspend fun stopLiveStream()

  /**
   * Plain function returning the Ktor HttpClient directly, usable outside coroutines.
   */
  fun getClient(): HttpClient

  suspend fun getIpDetails(peerId: String): IpDetailsResponsePayload
}
