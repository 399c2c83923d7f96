/*
 * Each public method builds a path from the companion constants and sends it through call, which
 * prefixes the base URL, adds the token and any JSON body. checked then turns a non-2xx status
 * into an exception before the body is decoded. isV2 is fixed at construction and decides per
 * endpoint which answer model is decoded, so a mismatched flag shows up as a decoding failure. The
 * HTTP client and Json come from BaseApiService, and getPluginConfig alone skips call.
 */
package io.evbenor.core.network

import io.evbenor.core.network.info.MeetingSessionInfo
import io.evbenor.core.network.info.ParticipantInfo
import io.evbenor.core.network.info.RecordingInfo
import io.evbenor.core.network.models.ActiveLiveStreamResponse
import io.evbenor.core.network.models.IceServersWrapper
import io.evbenor.core.network.models.IpDetailsResponsePayload
import io.evbenor.core.network.models.MeetingSessionDataResponseV1
import io.evbenor.core.network.models.MeetingSessionDataWrapper
import io.evbenor.core.network.models.MultiplePluginResponse
import io.evbenor.core.network.models.PluginAuthResponse
import io.evbenor.core.network.models.PluginAuthorizationModel
import io.evbenor.core.network.models.PluginConfigResponse
import io.evbenor.core.network.models.PluginResponse
import io.evbenor.core.network.models.RecordingResponseWrapper
import io.evbenor.core.network.models.RecordingResponseWrapperV2
import io.evbenor.core.network.models.StartRecordingModel
import io.evbenor.core.network.models.StopRecordingModelV2
import io.evbenor.core.network.models.UserDataWrapper
import io.evbenor.core.network.models.UserDataWrapperV1
import io.evbenor.core.network.models.UserPresetDataWrapper
import io.evbenor.core.observability.PostDyteLogs
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.bearerAuth
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.content.TextContent
import io.ktor.http.encodeURLParameter
import io.ktor.http.encodeURLPathPart
import io.ktor.http.isSuccess
import kotlinx.serialization.encodeToString

/**
 * The meeting backend's REST calls. Every request carries `Authorization: Bearer <authToken>`; a
 * status outside 2xx throws ApiClientException. isV2 (the token has a meetingId) picks the v2
 * answer shapes; roomName is the meeting id for v2 tokens.
 */
internal class ApiClient(
  private val baseUrl: String,
  private val authToken: String,
  private val roomName: String,
  private val peerId: String,
  private val isV2: Boolean,
) : BaseApiService(), IApiClient {
  /**
   * Recomputed on each use; roomName is path-encoded, so a space, for example, becomes %20 and
   * cannot break the path.
   */
  private val room get() = "rooms/${roomName.encodeURLPathPart()}"

  /**
   * v2 and v1 nest the session at different depths, and both lead to a title and a roomNodeLink.
   */
  override suspend fun getRoomNodeData(): MeetingSessionInfo {
    val response = call(HttpMethod.Get, "$room/$NODE")
    val data = if (isV2) {
      response.body<MeetingSessionDataWrapper>().data
    } else {
      response.body<MeetingSessionDataResponseV1>().data.session
    }
    // A missing title becomes an empty string, while a missing roomNodeLink makes requireNotNull
    // throw IllegalArgumentException.
    return MeetingSessionInfo(data.title ?: "", requireNotNull(data.roomNodeLink))
  }

  /**
   * For v1 this makes two requests, participant then preset, and fails if either fails; for v2 the
   * preset comes inside the participant answer.
   */
  override suspend fun getParticipantInfo(): ParticipantInfo {
    val response = call(HttpMethod.Get, PARTICIPANT)
    return if (isV2) {
      ParticipantInfo.getParticipantInfoFromV2(response.body<UserDataWrapper>())
    } else {
      ParticipantInfo.getParticipantInfoFromV1(response.body<UserDataWrapperV1>(), getUserPreset())
    }
  }

  override suspend fun getUserPreset(): UserPresetDataWrapper = call(HttpMethod.Get, PRESET).body()

  override suspend fun getICEServers(): IceServersWrapper = call(HttpMethod.Get, ICE_SERVERS).body()

  /**
   * Sends the room name as the body; the id that recordingInfo reads from the answer is what
   * stopRecording needs later.
   */
  override suspend fun startRecording(): RecordingInfo =
    recordingInfo(call(HttpMethod.Post, "$room/$RECORDINGS", json.encodeToString(StartRecordingModel(roomName))))

  /**
   * The same stop body goes out for v1 and v2 tokens; only the status is checked, and the answer
   * body is not read.
   */
  override suspend fun stopRecording(recordingInfo: RecordingInfo) {
    call(
      HttpMethod.Put,
      "$room/$RECORDINGS/${recordingInfo.id.encodeURLPathPart()}",
      json.encodeToString(StopRecordingModelV2("stop"))
    )
  }

  /**
   * A non-2xx answer throws ApiClientException rather than returning a value.
   */
  override suspend fun getActiveRecording(): RecordingInfo =
    recordingInfo(call(HttpMethod.Get, "$room/$RECORDINGS/$ACTIVE"))

  /**
   * Reads the id from the flat v2 shape or from the nested v1 recording object.
   */
  private suspend fun recordingInfo(response: HttpResponse) = RecordingInfo(
    if (isV2) response.body<RecordingResponseWrapperV2>().data.id
    else response.body<RecordingResponseWrapper>().data.recording.id
  )

  override suspend fun getPlugins(): MultiplePluginResponse = call(HttpMethod.Get, PLUGINS).body()

  override suspend fun getPluginDetails(pluginId: String): PluginResponse =
    call(HttpMethod.Get, "$PLUGINS/${pluginId.encodeURLPathPart()}").body()

  /**
   * Uses checked but not call, so neither the token nor the backend baseUrl is involved; trailing
   * slashes are trimmed, so a base ending in '/' still gives one '/' before config.json.
   */
  override suspend fun getPluginConfig(pluginBaseUrl: String): PluginConfigResponse =
    checked(client.request("${pluginBaseUrl.trimEnd('/')}/$PLUGIN_CONFIG")).body()

  /**
   * The body ties the authorization to this room and to this participant's peerId.
   */
  override suspend fun authorizePlugin(pluginId: String): PluginAuthResponse = call(
    HttpMethod.Post,
    "$PLUGINS/${pluginId.encodeURLPathPart()}/$AUTHORIZE",
    json.encodeToString(PluginAuthorizationModel(roomName, peerId))
  ).body()

  override suspend fun uploadLogs(logs: PostDyteLogs) {
    call(HttpMethod.Post, LOGS, json.encodeToString(logs))
  }

  override suspend fun getLiveStreamUrl(): String =
    call(HttpMethod.Get, "$room/$LIVESTREAM").body<ActiveLiveStreamResponse>().data.url

  /**
   * Only the status matters here and for stopLiveStream; the answer body stays unread.
   */
  override suspend fun startLiveStream() {
    call(HttpMethod.Post, "$room/$LIVESTREAM")
  }

  override suspend fun stopLiveStream() {
    call(HttpMethod.Delete, "$room/$LIVESTREAM")
  }

  /**
   * Hands out the same client instance, so callers share its JSON setup.
   */
  override fun getClient(): HttpClient = client

  /**
   * Takes its own peerId, which may differ from the constructor's; the value is query-encoded, so
   * characters such as & or = stay inside it.
   */
  override suspend fun getIpDetails(peerId: String): IpDetailsResponsePayload =
    call(HttpMethod.Get, "$IP_DETAILS?peerId=${peerId.encodeURLParameter()}").body()

  /**
   * Trims every trailing slash from baseUrl before adding one, so a base ending in '/' or '//'
   * still yields exactly one separator; a Content-Type is set only when a body is given.
   */
  private suspend fun call(method: HttpMethod, path: String, body: String? = null): HttpResponse =
    checked(client.request("${baseUrl.trimEnd('/')}/$path") {
      this.method = method
      bearerAuth(authToken)
      if (body != null) setBody(TextContent(body, ContentType.Application.Json))
    })

  /**
   * On failure, reading the body as text puts the server's error message into the exception next
   * to the numeric status.
   */
  private suspend fun checked(response: HttpResponse): HttpResponse {
    if (!response.status.isSuccess()) {
      throw ApiClientException(response.status.value, response.bodyAsText())
    }
    return response
  }

  /**
   * The REST API, relative to the meeting info's baseUrl ({room} = roomName, URL-encoded). Bodies
   * and answers are the models named.
   *   GET    participant                    v2 UserDataWrapper, v1 UserDataWrapperV1
   *   GET    preset                         UserPresetDataWrapper (v1)
   *   GET    rooms/{room}/node              v2 MeetingSessionDataWrapper, v1 MeetingSessionDataResponseV1
   *   GET    ice-servers                    IceServersWrapper
   *   POST   rooms/{room}/recordings        StartRecordingModel -> v2 RecordingResponseWrapperV2, v1 RecordingResponseWrapper
   *   GET    rooms/{room}/recordings/active as above; 404 when nothing records
   *   PUT    rooms/{room}/recordings/{id}   StopRecordingModelV2 {"action":"stop"}
   *   GET    plugins                        MultiplePluginResponse
   *   GET    plugins/{id}                   PluginResponse
   *   POST   plugins/{id}/authorize         PluginAuthorizationModel -> PluginAuthResponse
   *   GET    {pluginBaseUrl}/config.json    PluginConfigResponse (no auth header)
   *   POST   logs                           PostDyteLogs
   *   GET    rooms/{room}/livestream        ActiveLiveStreamResponse; 404 when not live
   *   POST   rooms/{room}/livestream        starts it (StartLiveStreamResponse)
   *   DELETE rooms/{room}/livestream        stops it (StopLiveStreamResponse)
   *   GET    ip-details?peerId={peerId}     IpDetailsResponsePayload
   *   GET    presigned-url?fileName=&roomUuid=|roomName=   PresignedUrlResponse (PresignedUrlApiService, no auth header)
   */
  companion object {
    /**
     * These are the path segments the methods join; PRESIGNED_URL is also read by
     * PresignedUrlApiService.
     */
    const val PARTICIPANT = "participant"
    const val PRESET = "preset"
    const val NODE = "node"
    const val ICE_SERVERS = "ice-servers"
    const val RECORDINGS = "recordings"
    const val ACTIVE = "active"
    const val PLUGINS = "plugins"
    const val AUTHORIZE = "authorize"
    const val PLUGIN_CONFIG = "config.json"
    const val LOGS = "logs"
    const val LIVESTREAM = "livestream"
    const val IP_DETAILS = "ip-details"
    const val PRESIGNED_URL = "presigned-url"
  }
}
