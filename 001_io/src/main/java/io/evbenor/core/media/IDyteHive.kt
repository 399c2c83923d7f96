/*
 * Declares the contract for a media session built on Hive: transport setup and teardown; pausing,
 * resuming, replacing and removing outgoing tracks for camera, microphone and screen share; and
 * creating and closing consumers for remote peers.
 */
package io.evbenor.core.media

import io.evbenor.core.network.models.IceServerData
import io.evbenor.core.platform.IDyteSFUUtils
import io.evbenor.core.socket.events.payloadmodel.outbound.WebRtcCreateTransportModel
import io.evbenor.media.hive.HiveConsumer
import io.evbenor.media.hive.HiveConsumerOptions
import io.evbenor.media.hive.HiveEmitData
import io.evbenor.webrtc.AudioStreamTrack
import io.evbenor.webrtc.MediaStreamTrack
import io.evbenor.webrtc.VideoStreamTrack

import kotlinx.coroutines.flow.MutableSharedFlow

interface IDyteHive: IDyteSFUUtils {
    /**
     * Keyed by producer id, with a consumer id as value; it is exposed as mutable, so any holder
     * can add or remove entries.
     */
    val producerIdToConsumerIdMap: MutableMap<String, String>

    fun init()
    /**
     * iceServers defaults to null, so setup can be called without an explicit server list.
     */
    suspend fun setupTransports(iceServers: List<IceServerData>? = null)
    suspend fun stopAllTransports()
    /**
     * Both transport creators take a nullable model but require a non-null ICE server list.
     */
    suspend fun createWebRtcTransportRecv(model: WebRtcCreateTransportModel?, iceServers: List<IceServerData>)
    suspend fun createWebRtcTransportProd(model: WebRtcCreateTransportModel?, iceServers: List<IceServerData>)
    suspend fun pauseProducer(type: String)
    suspend fun resumeProducer(type: String)
    /**
     * Not suspending, unlike its neighbours; stopTracks is nullable, which gives a third case
     * besides true and false.
     */
    fun removeProducer(type: String, stopTracks: Boolean?)
    suspend fun stopAllProducers()
    suspend fun resetVideoProducers(videoTrack: MediaStreamTrack?, screenShareTrack: MediaStreamTrack?)
    suspend fun pauseCam()
    suspend fun resumeCam()
    suspend fun pauseMic()
    suspend fun resumeMic()
    /**
     * These three disable calls are not suspending, so the disconnect extensions call them from
     * ordinary functions.
     */
    fun disableCam()
    fun disableMic()
    fun disableScreenShare()
    suspend fun replaceTrack(type: String, track: MediaStreamTrack)
    suspend fun closeConsumers(consumerIds: List<String>, force: Boolean? = null)
    suspend fun cleanupConsumers(peerId: String?)
    suspend fun shareCam(videoTrack: MediaStreamTrack?)
    /**
     * Without a video track, the screen capture DyteUserMedia was granted is shared.
     */
    suspend fun startShareScreen(videoTrack: MediaStreamTrack? = null, audioTrack: MediaStreamTrack? = null)
    suspend fun stopShareScreen(reason: String)
    suspend fun shareMic(audioTrack: MediaStreamTrack?)
    /**
     * Returns a non-null pair, with the audio track first and the video track second.
     */
    fun getSelfTrack(): Pair<AudioStreamTrack, VideoStreamTrack>
    suspend fun handleNewConsumer(hiveConsumerOptions: HiveConsumerOptions)
    fun getConsumers(): Map<String, HiveConsumer>
    suspend fun closeConsumer(consumerId: String, force: Boolean? = null)
    suspend fun consumePeer(producingPeerId: String)
    /**
     * The flow is a mutable shared flow, so holders can emit as well as collect.
     */
    fun getObserverFlow(): MutableSharedFlow<HiveEmitData>
}
