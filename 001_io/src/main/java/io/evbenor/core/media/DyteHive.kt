/*
 * Runs a call's media over two WebRTC transports, one sending local tracks and one receiving
 * remote ones. SDP renegotiation and producer and consumer control go to the media server as
 * requests over the socket service, encoded with their ADAPTERs. Each transport's events are
 * collected on one single-thread coroutine scope and passed to a handler for that transport. Local
 * tracks become producers, one per ProducerType, each with a collector job that ends after the
 * producer's "close" event. Remote media arrive per peer as consumers, and each consumer's paused
 * state is mirrored onto its participant. leaveCall stops everything and then shuts the scope and
 * its thread.
 */
package io.evbenor.core.media

import io.evbenor.callstats.CallStatsClient
import io.evbenor.core.controllers.IControllerContainer
import io.evbenor.core.network.models.IceServerData
import io.evbenor.core.observability.ILoggerController
import io.evbenor.core.socket.events.payloadmodel.inbound.WebSocketPeerMuteModel
import io.evbenor.core.socket.events.payloadmodel.outbound.WebRtcCreateTransportModel
import io.evbenor.core.socket.socketservice.SocketService
import io.evbenor.core.socket.socketservice.SocketServiceUtils.MediaEvent
import io.evbenor.media.hive.HiveConnectionState
import io.evbenor.media.hive.HiveConsumer
import io.evbenor.media.hive.HiveConsumerOptions
import io.evbenor.media.hive.HiveEmitData
import io.evbenor.media.hive.HiveProducer
import io.evbenor.media.hive.HiveTransport
import io.evbenor.webrtc.AudioStreamTrack
import io.evbenor.webrtc.MediaStreamTrack
import io.evbenor.webrtc.SessionDescription
import io.evbenor.webrtc.SessionDescriptionType
import io.evbenor.webrtc.VideoStreamTrack
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.transformWhile
import kotlinx.coroutines.launch
import kotlinx.coroutines.newSingleThreadContext
import media.RenegotiateRequest
import media.Target
import media.edge.ConsumerCloseRequest
import media.edge.ProducerToggleRequest
import java.util.UUID

/**
 * The Hive SFU client: a send and a receive HiveTransport whose events DyteHiveHandleTransportLambda
 * turns into media requests over the socket service. Producers are kept by ProducerType name,
 * consumers by id and by track id.
 */
@OptIn(ExperimentalCoroutinesApi::class)
class DyteHive(private val controllerContainer: IControllerContainer) : IDyteHive {
    /**
     * Both getters read the container on every access, so they follow whatever logger and socket
     * service it holds at the time.
     */
    internal val logger: ILoggerController get() = controllerContainer.loggerController
    internal val _socket: SocketService get() = controllerContainer.socketService
    internal val callStatsClient = CallStatsClient()
    /**
     * Keyed by ProducerType.toString(); produce refuses a type that already has an entry, so each
     * type has at most one producer.
     */
    internal val _producers = mutableMapOf<String, HiveProducer>()
    /**
     * Keyed by consumer id; showConsumer, closeConsumer and stopAllTransports look consumers up
     * here.
     */
    internal val _consumers = mutableMapOf<String, HiveConsumer>()
    /**
     * Keyed by track id, with an entry only for a consumer that had a track when consumePeer added
     * it.
     */
    internal val consumers = mutableMapOf<String, HiveConsumer>()
    /**
     * Both transports stay null until setupTransports or a createWebRtcTransport call; negotiate
     * compares by identity with _recvTransport to pick the SUBSCRIBER target.
     */
    internal var _recvTransport: HiveTransport? = null
    internal var _sendTransport: HiveTransport? = null
    /**
     * Producer id to consumer id, filled by consumePeer and emptied by value in closeConsumer.
     */
    override val producerIdToConsumerIdMap = mutableMapOf<String, String>()

    /**
     * Consumer id to producing peer id; showConsumer uses it to find the participant and
     * cleanupConsumers uses it to pick one peer's consumers.
     */
    private val consumerPeers = mutableMapOf<String, String>()
    /**
     * Producer id to its collector job; callers join the job after closing a producer so its
     * "close" event has been handled before they go on.
     */
    private val producerJobs = mutableMapOf<String, Job>()
    /**
     * The last track offered per type, stored before produce runs; disableCam and disableMic only
     * change enabled on these tracks.
     */
    private val tracks = mutableMapOf<ProducerType, MediaStreamTrack>()
    /**
     * With subscribers present, up to 16 events can wait in the buffer before emit suspends.
     */
    private val observer = MutableSharedFlow<HiveEmitData>(extraBufferCapacity = 16)
    /**
     * One thread, so every coroutine launched on this scope runs one at a time; leaveCall closes
     * it.
     */
    private val dispatcher = newSingleThreadContext("DyteHive")
    /**
     * SupervisorJob keeps one failed child from cancelling the other collectors.
     */
    private val scope = CoroutineScope(SupervisorJob() + dispatcher)
    private val mediaUtils get() = controllerContainer.platformUtilsProvider.mediaUtils

    override fun init() {
        logger.traceLog("HiveUtils: init")
    }

    /**
     * Case-insensitive, so "answer" matches ANSWER; an unknown type gives null.
     */
    internal fun stringToSessionDescriptionType(type: String): SessionDescriptionType? =
        SessionDescriptionType.entries.firstOrNull { it.name.equals(type, ignoreCase = true) }

    /** Sends a transport's new offer to the media server and returns its answer. */
    internal suspend fun negotiate(transport: HiveTransport, offer: SessionDescription): SessionDescription {
        // A null serverId is sent as an empty id; the type is the offer type's string form in
        // lower case.
        val req = RenegotiateRequest(
            transport_id = transport.serverId.orEmpty(),
            description = media.SessionDescription(
                target = if (transport === _recvTransport) Target.SUBSCRIBER else Target.PUBLISHER,
                type = offer.type.toString().lowercase(),
                sdp = offer.sdp
            )
        )
        // requestResponse suspends until the server replies; a null reply throws here, and an
        // answer type that matches no entry throws when the answer is built.
        val answer = media.SessionDescription.ADAPTER.decode(
            _socket.requestResponse(MediaEvent.RENEGOTIATE_SESSION_DESCRIPTION.id, RenegotiateRequest.ADAPTER.encode(req))!!
        )
        return SessionDescription(stringToSessionDescriptionType(answer.type)!!, answer.sdp)
    }

    /**
     * Builds and connects the send transport before the receive one, replacing both held
     * references.
     */
    override suspend fun setupTransports(iceServers: List<IceServerData>?) {
        _sendTransport = createTransport("send", false)
        _recvTransport = createTransport("recv", true)
    }

    override suspend fun createWebRtcTransportRecv(model: WebRtcCreateTransportModel?, iceServers: List<IceServerData>) {
        _recvTransport = createTransport("recv", true)
    }

    override suspend fun createWebRtcTransportProd(model: WebRtcCreateTransportModel?, iceServers: List<IceServerData>) {
        _sendTransport = createTransport("send", false)
    }

    /**
     * A consuming transport is the receive side; the flag is passed to the handler built for this
     * transport.
     */
    private suspend fun createTransport(direction: String, consuming: Boolean): HiveTransport {
        val transport = HiveTransport(UUID.randomUUID().toString(), direction)
        val handler = DyteHiveHandleTransportLambda(this, consuming, transport)
        // Undispatched, so the handler listens before connect emits its first event.
        scope.launch(start = CoroutineStart.UNDISPATCHED) {
            // The collection runs for the life of the scope. A handler exception is logged and
            // skipped, so later events are still handled.
            transport.externalObserver.collect { event ->
                try {
                    handler(event)
                } catch (e: Exception) {
                    logger.traceError("HiveUtils: ${event.eventName} on $direction failed: $e")
                }
                // Checked after the handler, so a Failed state is first handled and then published
                // as "reconnect_transport" with the transport, for a subscriber to rebuild it.
                if (event.eventName == "connectionstatechange" && event.data == HiveConnectionState.Failed) {
                    observer.emit(HiveEmitData("reconnect_transport", transport))
                }
            }
        }
        // Connect runs after the collector is listening, so its first events are not missed.
        transport.connect()
        return transport
    }

    /**
     * Producers are closed and their jobs joined first, then each consumer is closed and
     * announced, then both transports are closed. The keys are copied because closeConsumer
     * removes from _consumers while the loop runs.
     */
    override suspend fun stopAllTransports() {
        stopAllProducers()
        closeConsumers(_consumers.keys.toList())
        _sendTransport?.close()
        _recvTransport?.close()
    }

    /**
     * Returns without producing when there is no send transport, no track, or already a producer
     * for the type, so a second shareMic call adds nothing.
     */
    private suspend fun produce(type: ProducerType, track: MediaStreamTrack?, onDisconnect: () -> Unit) {
        val transport = _sendTransport
        if (transport == null || track == null || _producers.containsKey(type.toString())) {
            logger.traceLog("HiveUtils: not producing $type")
            return
        }
        tracks[type] = track
        val screenShare = type == ProducerType.SCREENSHARE_VIDEO || type == ProducerType.SCREENSHARE_AUDIO
        // A disabled track starts its producer paused; the screenShare flag is true for both
        // screen-share types.
        val producer = transport.produce(track, !track.enabled, mapOf("screenShare" to screenShare))
        createProducerBody(type, producer, onDisconnect)
    }

    internal suspend fun handleProducer(producerType: ProducerType, producer: HiveProducer, onDisconnect: () -> Unit) {
        _producers[producerType.toString()] = producer
        val collector = ProducerEventCollector<Unit>(this, producer, producerType, onDisconnect)
        // Started undispatched so the collector listens before handleProducer returns.
        producerJobs[producer.id] = scope.launch(start = CoroutineStart.UNDISPATCHED) {
            // transformWhile passes each event on, including "close", and then stops, so the job
            // completes only after the close event reaches the collector.
            producer.observer.transformWhile { emit(it); it.eventName != "close" }.collect(collector)
        }
    }

    /**
     * With no track given, mediaUtils' video track is used; if that is null too, produce skips.
     */
    override suspend fun shareCam(videoTrack: MediaStreamTrack?) =
        produce(ProducerType.CAM, videoTrack ?: mediaUtils.getVideoTrack()) { disableCamOnDisconnect() }

    override suspend fun shareMic(audioTrack: MediaStreamTrack?) =
        produce(ProducerType.MIC, audioTrack ?: mediaUtils.createAudioTrack()) { disableMicOnDisconnect() }

    override suspend fun startShareScreen(videoTrack: MediaStreamTrack?, audioTrack: MediaStreamTrack?) {
        // Falls back to the first video track of the screen-share stream; audio has no fallback,
        // so null audio shares only video.
        val screenTrack = videoTrack ?: DyteUserMedia.getScreenShareMediaStream()?.videoTracks?.firstOrNull()
        produce(ProducerType.SCREENSHARE_VIDEO, screenTrack) { disableScreenShareOnDisconnect() }
        produce(ProducerType.SCREENSHARE_AUDIO, audioTrack, DyteHiveShareScreenAudioOnDisconnect)
    }

    /**
     * A type with no producer is skipped.
     */
    override suspend fun stopShareScreen(reason: String) {
        _producers[ProducerType.SCREENSHARE_VIDEO.toString()]?.close(reason)
        _producers[ProducerType.SCREENSHARE_AUDIO.toString()]?.close(reason)
    }

    /**
     * The camera is shared only when the platform video track exists and is enabled; the
     * microphone is always tried.
     */
    override suspend fun produceMedia() {
        if (mediaUtils.getVideoTrack()?.enabled == true) shareCam(null)
        shareMic(null)
    }

    override suspend fun pauseProducer(type: String) = toggleProducer(type, true)

    override suspend fun resumeProducer(type: String) = toggleProducer(type, false)

    /**
     * pause true disables the local track before the server is told; an unknown type sends
     * nothing.
     */
    private suspend fun toggleProducer(type: String, pause: Boolean) {
        val producer = _producers[type] ?: return
        producer.track?.enabled = !pause
        _socket.send(
            MediaEvent.TOGGLE_PRODUCER.id,
            ProducerToggleRequest.ADAPTER.encode(ProducerToggleRequest(producer_id = producer.id, pause = pause))
        )
    }

    /**
     * Closing runs later on the scope and this returns at once; the track is stopped only for
     * stopTracks == true, so null counts as false.
     */
    override fun removeProducer(type: String, stopTracks: Boolean?) {
        val producer = _producers[type] ?: return
        scope.launch {
            producer.closeProducer()
            if (stopTracks == true) producer.track?.stop()
        }
    }

    /**
     * Works on a copy of the producers and joins each collector before the next close.
     */
    override suspend fun stopAllProducers() {
        _producers.values.toList().forEach {
            it.closeProducer()
            producerJobs.remove(it.id)?.join()
        }
    }

    /**
     * The old producer is closed and its collector joined before the new track is produced.
     */
    override suspend fun replaceTrack(type: String, track: MediaStreamTrack) {
        _producers[type]?.let {
            it.closeProducer()
            producerJobs.remove(it.id)?.join()
        }
        // valueOf throws IllegalArgumentException for a string that is no ProducerType name, after
        // the old producer has already been closed.
        when (val producerType = ProducerType.valueOf(type)) {
            ProducerType.CAM -> shareCam(track)
            ProducerType.MIC -> shareMic(track)
            ProducerType.SCREENSHARE_VIDEO -> produce(producerType, track) { disableScreenShareOnDisconnect() }
            ProducerType.SCREENSHARE_AUDIO -> produce(producerType, track, DyteHiveShareScreenAudioOnDisconnect)
        }
    }

    /**
     * Each non-null track replaces its producer, camera first and then screen share.
     */
    override suspend fun resetVideoProducers(videoTrack: MediaStreamTrack?, screenShareTrack: MediaStreamTrack?) {
        videoTrack?.let { replaceTrack(ProducerType.CAM.toString(), it) }
        screenShareTrack?.let { replaceTrack(ProducerType.SCREENSHARE_VIDEO.toString(), it) }
    }

    override suspend fun pauseCam() = pauseProducer(ProducerType.CAM.toString())

    override suspend fun resumeCam() = resumeProducer(ProducerType.CAM.toString())

    override suspend fun pauseMic() = pauseProducer(ProducerType.MIC.toString())

    override suspend fun resumeMic() = resumeProducer(ProducerType.MIC.toString())

    override fun disableCam() {
        tracks[ProducerType.CAM]?.enabled = false
    }

    override fun disableMic() {
        tracks[ProducerType.MIC]?.enabled = false
    }

    override fun disableScreenShare() {
        // The screen-share track is stopped and forgotten.
        tracks.remove(ProducerType.SCREENSHARE_VIDEO)?.stop()
    }

    override fun muteSelfAudio(): Boolean {
        // Runs later on the scope; true is returned before the pause happens, whatever its
        // outcome.
        scope.launch { pauseMic() }
        return true
    }

    override fun unmuteSelfAudio(): Boolean {
        // Resumes the existing microphone producer, or creates one if there is none yet.
        scope.launch { if (_producers.containsKey(ProducerType.MIC.toString())) resumeMic() else shareMic(null) }
        return true
    }

    override fun muteSelfVideo(): Boolean {
        scope.launch { pauseCam() }
        return true
    }

    override fun unmuteSelfVideo(): Boolean {
        scope.launch { if (_producers.containsKey(ProducerType.CAM.toString())) resumeCam() else shareCam(null) }
        return true
    }

    override fun switchCamera() {
        val producer = _producers[ProducerType.CAM.toString()] ?: return
        scope.launch { producer.switchCameraTrack() }
    }

    /**
     * Throws IllegalArgumentException when either track is unavailable.
     */
    override fun getSelfTrack(): Pair<AudioStreamTrack, VideoStreamTrack> =
        Pair(requireNotNull(mediaUtils.createAudioTrack()), requireNotNull(mediaUtils.getVideoTrack()))

    /**
     * Without a receive transport nothing is consumed.
     */
    override suspend fun consumePeer(producingPeerId: String) {
        val transport = _recvTransport ?: return
        // Each consumer is recorded in every map before its state is shown, because showConsumer
        // needs its peer.
        transport.consumePeer(producingPeerId).forEach { (producerId, consumer) ->
            _consumers[consumer.id] = consumer
            consumer.track?.let { consumers[it.id] = consumer }
            consumerPeers[consumer.id] = producingPeerId
            producerIdToConsumerIdMap[producerId] = consumer.id
            if (consumer.paused) handlePauseConsumer(consumer.id) else handleResumeConsumer(consumer.id)
        }
    }

    override suspend fun handleNewConsumer(hiveConsumerOptions: HiveConsumerOptions) {
        logger.traceLog("HiveUtils: new consumer")
    }

    override fun getConsumers(): Map<String, HiveConsumer> = _consumers

    /** Shows a consumer's media on its participant: video as its video track, audio as unmuted. */
    override fun handleResumeConsumer(id: String) = showConsumer(id, true)

    override fun handlePauseConsumer(id: String) = showConsumer(id, false)

    /**
     * Returns quietly when the consumer, its peer or a joined participant with that id is missing;
     * a track that is neither audio nor video is ignored.
     */
    private fun showConsumer(id: String, on: Boolean) {
        val consumer = _consumers[id] ?: return
        val peerId = consumerPeers[id] ?: return
        val participants = controllerContainer.participantController
        val participant = participants.meetingRoomParticipants.joined.firstOrNull { it.id == peerId } ?: return
        when (val track = consumer.track) {
            is VideoStreamTrack -> if (on) participants.onParticipantVideoUnmuted(participant, track) else participants.onParticipantVideoMuted(participant)
            is AudioStreamTrack -> if (on) participants.onPeerAudioUnmuted(WebSocketPeerMuteModel(peerId)) else participants.onPeerAudioMuted(WebSocketPeerMuteModel(peerId))
            else -> {}
        }
    }

    /**
     * The consumer is shown as muted first, while it is still in the maps; its entries are then
     * removed and the close request sent. Only the first map entry with this consumer id is
     * removed.
     */
    override suspend fun closeConsumer(consumerId: String, force: Boolean?) {
        val consumer = _consumers[consumerId] ?: return
        handlePauseConsumer(consumerId)
        _consumers.remove(consumerId)
        consumer.track?.let { consumers.remove(it.id) }
        consumerPeers.remove(consumerId)
        producerIdToConsumerIdMap.values.remove(consumerId)
        _socket.send(MediaEvent.CLOSE_CONSUMER.id, ConsumerCloseRequest.ADAPTER.encode(ConsumerCloseRequest(consumer_id = consumerId)))
    }

    override suspend fun closeConsumers(consumerIds: List<String>, force: Boolean?) {
        consumerIds.forEach { closeConsumer(it, force) }
    }

    /**
     * Picks the consumers recorded for the peer; a null peerId matches none, since every recorded
     * peer id is a String. The ids are copied because closing removes them from consumerPeers.
     */
    override suspend fun cleanupConsumers(peerId: String?) {
        closeConsumers(consumerPeers.filterValues { it == peerId }.keys.toList())
    }

    override fun getObserverFlow(): MutableSharedFlow<HiveEmitData> = observer

    /** The call's thread ends once its transports are stopped. */
    override fun leaveCall() {
        // The completion handler runs whether stopping succeeds or fails, and then cancels the
        // scope and frees the thread.
        scope.launch { stopAllTransports() }.invokeOnCompletion {
            scope.cancel()
            dispatcher.close()
        }
    }
}
