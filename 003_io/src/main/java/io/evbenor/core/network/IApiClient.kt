/*
 * Declares suspending calls a meeting client uses to fetch room node data, user preset and
 * details, and ICE servers, and to start, stop and query recordings; each call except
 * stopRecording returns a wrapper model.
 */
package io.evbenor.core.network

import io.evbenor.core.network.models.IceServersWrapper
import io.evbenor.core.network.models.MeetingSessionDataWrapper
import io.evbenor.core.network.models.RecordingData
import io.evbenor.core.network.models.RecordingResponseWrapper
import io.evbenor.core.network.models.UserDataWrapper
import io.evbenor.core.network.models.UserPresetDataWrapper
import io.ktor.client.HttpClient

interface IApiClient {
    suspend fun getRoomNodeData(): MeetingSessionDataWrapper
    suspend fun getUserPreset(): UserPresetDataWrapper
    suspend fun getUserDetails(): UserDataWrapper
    suspend fun getICEServers(): IceServersWrapper
    suspend fun startRecording(): RecordingResponseWrapper
    suspend fun stopRecording(recordingData: RecordingData)
    suspend fun getActiveRecording(): RecordingResponseWrapper
    /**
     * Not a suspend function, unlike the others; it exposes the Ktor HttpClient so callers can
     * make requests beyond the calls declared here.
     */
    fun getClient(): HttpClient
}
