/*
 * Connects the meeting controllers to a mediasoup client device. It builds the local camera and
 * microphone tracks, loads the router capabilities, and opens one receive and one send transport.
 * Local tracks are published as producers, and server-announced consumers become participant
 * tracks. The calls must come in order: init sets the lateinit container and peer-connection
 * helper, loadRouterRtpCapabilities sets the device, the transport creators set the transports,
 * and only then do produceMedia and the consumer handlers do anything. Consumers are shared
 * through the consumers list and consumersToParticipants, keyed by consumer id;
 * handlePreReconnection and leaveCall tear this state down.
 */
package io.evbenor.core.platform

import android.app.Application
import io.evbenor.core.controllers.DyteEventType
import io.evbenor.core.controllers.IControllerContainer
import io.evbenor.core.controllers.PermissionType
import io.evbenor.core.models.DyteJoinedMeetingParticipant
import io.evbenor.core.models.DyteScreenShareMeetingParticipant
import io.evbenor.core.network.BaseApiService
import io.evbenor.core.network.models.IceServerData
import io.evbenor.core.socket.events.payloadmodel.inbound.ConsumerAppData
import io.evbenor.core.socket.events.payloadmodel.inbound.WebSocketConsumerClosedModel
import io.evbenor.core.socket.events.payloadmodel.inbound.WebSocketConsumerModel
import io.evbenor.core.socket.events.payloadmodel.outbound.RouterCapabilitiesModel
import io.evbenor.core.socket.events.payloadmodel.outbound.WebRtcCreateTransportModel
import io.evbenor.mediasoup.Consumer
import io.evbenor.mediasoup.Device
import io.evbenor.mediasoup.LogHandler
import io.evbenor.mediasoup.MediasoupClient
import io.evbenor.mediasoup.MediasoupException
import io.evbenor.mediasoup.Producer
import io.evbenor.mediasoup.RecvTransport
import io.evbenor.mediasoup.SendTransport
import io.evbenor.mediasoup.Transport
import io.evbenor.webrtc.VideoStreamTrack
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.launch
import kotlinx.coroutines.newSingleThreadContext
import kotlinx.serialization.encodeToString
import org.webrtc.AudioTrack
import org.webrtc.Logging
import org.webrtc.PeerConnection
import org.webrtc.VideoTrack

internal class DyteAndroidMediaSoup : IDyteMediaSoupUtils {

    /**
     * Set in init; every method that reads it throws UninitializedPropertyAccessException if
     * called before init.
     */
    lateinit var controllerContainer: IControllerContainer
    private lateinit var peerConnectionUtils: IDytePeerConnectionUtils
    private var sendTransport: SendTransport? = null
    private var receiveTransport: RecvTransport? = null
    /**
     * Set only by onCameraStreamKilled and cleared in unmuteSelfVideo, which then replaces
     * localVideoTrack with a newly created track.
     */
    private var cameraStreamKilled = false

    private val jsonParser = BaseApiService.json
    /**
     * Filled in handleNewConsumer and read with requireNotNull in resumeConsumer and
     * handleCloseConsumer, so a consumer id absent here throws IllegalArgumentException in those
     * methods.
     */
    private val consumersToParticipants: HashMap<String, DyteJoinedMeetingParticipant> = hashMapOf()

    /**
     * Searched linearly by consumer id; entries are added in handleNewConsumer and removed in
     * handleCloseConsumer or cleared in handlePreReconnection.
     */
    private val consumers = ArrayList<Consumer>()
    /**
     * A non-null producer counts as already published: enableMicImpl and createMicProducer return
     * early, and handlePreReconnection nulls it so a new one can be made.
     */
    private var micProducer: Producer? = null
    private var cameraProducer: Producer? = null
    /**
     * Assigned only in loadRouterRtpCapabilities, so creating transports or enabling media before
     * that call throws.
     */
    private lateinit var mediaSoupDevice: Device


    private var localVideoTrack: VideoTrack? = null
    private var localAudioTrack: AudioTrack? = null

    @OptIn(ExperimentalCoroutinesApi::class)
    private var recvTransportListener: RecvTransport.Listener? =
        object : RecvTransport.Listener {
            // Controller calls are launched on this listener's own single thread, so the transport
            // callback returns without waiting for the controller to finish.
            val serialScope = CoroutineScope(newSingleThreadContext("recvTransportListener"))
            override fun onConnect(transport: Transport, dtlsParameters: String) {
                serialScope.launch {
                    controllerContainer.mediaSoupController.onReceiveTransportConnected(transport.id, dtlsParameters)
                }
            }

            override fun onConnectionStateChange(transport: Transport, newState: String) {
                serialScope.launch {
                    controllerContainer.connectionController.onReceiveTransportStateChanged(newState)
                }
            }

        }


    @OptIn(ExperimentalCoroutinesApi::class)
    private var sendTransportListener: SendTransport.Listener? =
        object : SendTransport.Listener {
            val serialScope = CoroutineScope(newSingleThreadContext("sendTransportListener"))
            override fun onConnect(transport: Transport, dtlsParameters: String) {
                serialScope.launch {
                    controllerContainer.mediaSoupController.onSendTransportConnected(transport.id, dtlsParameters)
                }
            }

            override fun onConnectionStateChange(transport: Transport, newState: String) {
                serialScope.launch {
                    controllerContainer.connectionController.onSendTransportStateChanged(newState)
                }
            }

            // The controller call is launched and not awaited, so the string returned to the
            // transport is always the empty string, never a value from the controller.
            override fun onProduce(
                transport: Transport,
                kind: String,
                rtpParameters: String,
                appData: String?
            ): String {
                serialScope.launch {
                    controllerContainer.mediaSoupController.onProduce(
                        transport.id,
                        kind,
                        rtpParameters,
                        appData
                    )
                }
                return ""
            }

            override fun onProduceData(
                transport: Transport,
                sctpStreamParameters: String,
                label: String,
                protocol: String,
                appData: String?
            ): String {
                // Nothing in this class creates data producers, and this callback gives back an
                // empty string.
                return ""
            }

        }
    /**
     * A no-op listener for every consumer; leaveCall nulls it, after which consume in
     * handleNewConsumer fails its requireNotNull.
     */
    private var consumerListener: Consumer.Listener? =
        object : Consumer.Listener {
            override fun onTransportClose(consumer: Consumer?) {
            }

        }
    /**
     * A no-op listener for both producers; once leaveCall nulls it, createMicProducer and
     * createCameraProducer throw on requireNotNull.
     */
    private var produceListener: Producer.Listener? =
        object : Producer.Listener {
            override fun onTransportClose(producer: Producer?) {
            }

        }

    /**
     * Must run before any other method because it assigns controllerContainer and
     * peerConnectionUtils. Each local track is created only when both the permission and the
     * preset allow it, and the matching self flag is then set to true.
     */
    override fun init(controllerContainer: IControllerContainer) {
        controllerContainer.platformUtilsProvider.platformUtils.printThread("DyteMobileClient | DyteAndroidMediaSoup init ")
        println("DyteMobileClient | DyteAndroidMediaSoup init ")
        this.controllerContainer = controllerContainer
        peerConnectionUtils = controllerContainer.platformUtilsProvider.peerConnectionUtils

        if (controllerContainer.permissionController.isPermissionGrated(PermissionType.CAMERA) && controllerContainer.presetController.canPublishVideo()) {
            println("DyteMobileClient | DyteAndroidMediaSoup init creating video track")
            // The nullable cast accepts a null track, and in that case the self video track stays
            // null.
            localVideoTrack = peerConnectionUtils.createVideoTrack("cam") as VideoTrack?
            controllerContainer.selfController.self._videoTrack = localVideoTrack?.let { VideoStreamTrack(it) }
            controllerContainer.selfController.self._videoEnabled = (true)
        } else {
            println("DyteMobileClient | DyteAndroidMediaSoup init no camera")
        }

        if (
            controllerContainer.permissionController.isPermissionGrated(PermissionType.MICROPHONE) && controllerContainer.presetController.canPublishAudio()
        ) {
            println("DyteMobileClient | DyteAndroidMediaSoup init creating audio track")
            // Unlike the video branch, the cast here is to a non-null type, so a null result from
            // createAudioTrack throws here.
            localAudioTrack = peerConnectionUtils.createAudioTrack("mic") as AudioTrack
            controllerContainer.selfController.self._audioEnabled = (true)
        } else {
            println("DyteMobileClient | DyteAndroidMediaSoup init no microphone")
        }

        // The native client is initialised with the application context, and the supplied log
        // handler discards every message.
        MediasoupClient.initialize(
            controllerContainer.platformUtilsProvider.platformUtils.getAndroidApplicationContext() as Application,
            object : LogHandler {
                override fun log(priority: Int, tag: String?, t: Throwable?, message: String?, vararg args: Any?) {
                }
            },
            false,
            null,
            Logging.Severity.LS_VERBOSE,
            "mediasoupclient_so"
        )


    }

    /**
     * Encodes the router capabilities model to JSON and loads it into a newly created Device,
     * which then serves all later transport and produce calls.
     */
    override suspend fun loadRouterRtpCapabilities(
        routerRtpCapabilities: RouterCapabilitiesModel
    ) {
        val routerRtpCapabilitiesString = jsonParser.encodeToString(routerRtpCapabilities)
        // Each call replaces the previous device, so a repeated load starts from a device that has
        // not yet been loaded.
        mediaSoupDevice = Device(null)
        // Mangle the video orientation extension URI so it is not negotiated
        val newRtp = routerRtpCapabilitiesString.replace(
            "urn:3gpp:video-orientation",
            "do not respect !urn:3gpp:video-orientation!"
        )
        mediaSoupDevice.load(newRtp)
    }

    /**
     * The model's id is required, and the ICE, candidate and DTLS parts are passed to the device
     * as JSON strings.
     */
    override suspend fun createWebRtcTransportRecv(
        model: WebRtcCreateTransportModel,
        iceServers: List<IceServerData>
    ) {
        val id = requireNotNull(model.id)
        val iceParameters = jsonParser.encodeToString(model.iceParameters)
        val iceCandidates = jsonParser.encodeToString(model.iceCandidates)
        val dtlsParameters = jsonParser.encodeToString(model.dtlsParameters)

        val array = ArrayList<PeerConnection.IceServer>()
        // Only servers with a non-blank username are kept. For example, an entry with a null
        // username and another with username "u" yield a one-element list holding the second.
        iceServers.filter { !it.username.isNullOrBlank() }.forEach {
            val iceServer = PeerConnection.IceServer(it.url, it.username, it.credential)
            array.add(iceServer)
        }

        // The receive listener is never nulled in this class, so this requireNotNull does not fail
        // in practice.
        receiveTransport = mediaSoupDevice.createRecvTransport(
            requireNotNull(recvTransportListener),
            id,
            iceParameters,
            iceCandidates,
            dtlsParameters,
            null,
            PeerConnection.RTCConfiguration(array)
        )

    }

    /**
     * Mirrors createWebRtcTransportRecv with the same ICE-server filtering, but builds the send
     * transport that both producers use.
     */
    override suspend fun createWebRtcTransportProd(
        model: WebRtcCreateTransportModel,
        iceServers: List<IceServerData>
    ) {
        val id = requireNotNull(model.id)
        val iceParameters = jsonParser.encodeToString(model.iceParameters)
        val iceCandidates = jsonParser.encodeToString(model.iceCandidates)
        val dtlsParameters = jsonParser.encodeToString(model.dtlsParameters)

        val array = ArrayList<PeerConnection.IceServer>()
        iceServers.filter { !it.username.isNullOrBlank() }.forEach {
            val iceServer = PeerConnection.IceServer(it.url, it.username, it.credential)
            array.add(iceServer)
        }

        sendTransport =
            mediaSoupDevice.createSendTransport(
                requireNotNull(sendTransportListener),
                id,
                iceParameters,
                iceCandidates,
                dtlsParameters,
                rtcConfig = PeerConnection.RTCConfiguration(array)
            )

    }

    /**
     * Looks up the joined participant whose id equals the consumer's peerId. If none matches,
     * nothing is consumed, but onDone still runs.
     */
    override fun handleNewConsumer(webSocketConsumerModel: WebSocketConsumerModel, onDone: () -> Unit) {
        val participant =
            controllerContainer.participantController.meetingRoomParticipants.joined.firstOrNull { it.id == webSocketConsumerModel.peerId }
        participant?.let {
            // These requireNotNull checks sit outside the try, so a missing id, producerId or kind
            // throws before onDone is reached.
            val id = requireNotNull(webSocketConsumerModel.id)
            val producerId = requireNotNull(webSocketConsumerModel.producerId)
            val kind = requireNotNull(webSocketConsumerModel.kind)
            val rtpParameters = jsonParser.encodeToString(webSocketConsumerModel.rtpParameters)
            val appData = jsonParser.encodeToString(webSocketConsumerModel.appData)
            controllerContainer.platformUtilsProvider.platformUtils.printThread("DyteMobileClient | DyteAndroidMediaSoup handleNewConsumer ")
            try {
                // A null receive transport or a failed consume is caught below and only printed,
                // and onDone still runs.
                val consumer = requireNotNull(receiveTransport).consume(requireNotNull(consumerListener), id, producerId, kind, rtpParameters, appData)

                consumers.add(consumer)
                // Recording the participant under the consumer id is what lets resumeConsumer and
                // handleCloseConsumer find whose track it is.
                consumersToParticipants[id] = it

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        onDone()
    }

    /**
     * Returns quietly when the closed-consumer model has no id or the id matches no known
     * consumer.
     */
    override fun handleCloseConsumer(webSocketConsumerModel: WebSocketConsumerClosedModel) {
        val consumerId = webSocketConsumerModel.id ?: return
        val cons = consumers.firstOrNull { it.id == consumerId }
        cons?.let {
            // Only screen-share consumers need extra teardown here; audio and camera consumers are
            // only closed and their bookkeeping entries removed.
            val appData: ConsumerAppData = jsonParser.decodeFromString(ConsumerAppData.serializer(), cons.appData)

            if (appData.screenShare == true) {
                val participant = requireNotNull(consumersToParticipants[consumerId])
                val screenShareParticipant = DyteScreenShareMeetingParticipant.get(participant)
                screenShareParticipant._screenShareTrack = null
                controllerContainer.participantController.onPeerScreenSharedEnded(screenShareParticipant)
            }

            // Closing first and then removing both bookkeeping entries keeps the list and the map
            // in step.
            it.close()
            consumers.remove(it)
            consumersToParticipants.remove(consumerId)

        }

    }

    /**
     * Resuming is also when a video track is attached to its participant. Audio consumers are only
     * resumed, while video consumers go to the screen-share path or the camera path, depending on
     * appData.
     */
    override fun resumeConsumer(id: String) {
        val consumer = consumers.firstOrNull { it.id == id }
        if (consumer != null) {
            val participant = requireNotNull(consumersToParticipants[id])

            // The track type is read before resume, and only non-audio tracks are then cast to
            // VideoTrack.
            val isAudioTrack = consumer.track is AudioTrack
            consumer.resume()

            if (!isAudioTrack) {
                val appData: ConsumerAppData = jsonParser.decodeFromString(ConsumerAppData.serializer(), consumer.appData)
                if (appData.screenShare == true) {
                    controllerContainer.participantController.onPeerScreenShareStarted(
                        DyteScreenShareMeetingParticipant.get(participant), VideoStreamTrack(consumer.track as VideoTrack)
                    )
                } else {
                    participant._videoTrack = VideoStreamTrack(consumer.track as VideoTrack)
                    // The participant's video flag copies the current enabled state of the
                    // received track rather than being forced to true.
                    participant._videoEnabled = (consumer.track as VideoTrack).enabled()
                    controllerContainer.eventController.triggerEvent(
                        DyteEventType.OnPeerVideoUpdate(
                            participant
                        )
                    )
                }
            }


        } else {
            // An unknown id is logged as an error and nothing is thrown.
            controllerContainer.loggerController.traceError("no consumer found for $id")
        }
    }

    /**
     * Publishes the microphone only when the preset allows audio and microphone permission is
     * granted; otherwise it only logs.
     */
    override suspend fun connectAudioTransport(id: String) {
        controllerContainer.loggerController.traceLog("Android mediasoup connect Audio transports")
        if (controllerContainer.presetController.canPublishAudio()) {
            if (controllerContainer.permissionController.isPermissionGrated(PermissionType.MICROPHONE)) {
                enableMicImpl()
            }
        }
    }
    /**
     * Publishes the camera only when the preset allows video and camera permission is granted.
     */
    override suspend fun connectCameraTransport() {
        controllerContainer.loggerController.traceLog("Android mediasoup connect Camera transports")
        if (controllerContainer.presetController.canPublishVideo()) {
            if (controllerContainer.permissionController.isPermissionGrated(PermissionType.CAMERA)) {
                enableCamImpl()
            }
        }
    }


    /**
     * Returns silently if a camera producer already exists, the device is not loaded, or it cannot
     * produce video. Only MediasoupException is caught; other exceptions reach the caller.
     */
    private fun enableCamImpl() {
        try {
            if (cameraProducer != null) {
                return
            }
            if (!this.mediaSoupDevice.loaded) {
                return
            }
            if (!this.mediaSoupDevice.canProduce("video")) {
                return
            }
            // The track's enabled state follows the self video flag before the producer is
            // created, so a participant who joined with video off publishes a disabled track.
            this.localVideoTrack?.setEnabled(controllerContainer.selfController.self._videoEnabled)
            createCameraProducer()

        } catch (error: MediasoupException) {
            error.printStackTrace()
        }

    }
    /**
     * Same guards as enableCamImpl, and it also creates the microphone track if init did not. The
     * producer is made only when self audio is enabled.
     */
    private fun enableMicImpl() {
        try {
            if (micProducer != null) {
                return
            }
            if (!mediaSoupDevice.loaded) {
                return

            }
            if (!mediaSoupDevice.canProduce("audio")) {
                return
            }

            if(localAudioTrack == null){
                localAudioTrack = peerConnectionUtils.createAudioTrack("mic") as AudioTrack
                localAudioTrack?.setEnabled(true)
            }

            if(controllerContainer.selfController.self.audioEnabled){
                createMicProducer()
            }


        } catch (error: MediasoupException) {
            error.printStackTrace()
            // On a mediasoup failure the local audio track is disabled so it does not stay live
            // without a producer.
            localAudioTrack?.setEnabled(false)
        }
    }

    /**
     * Returns without error when there is no send transport or audio track, or when the preset
     * forbids audio, so callers such as unmuteSelfAudio can call it at any time.
     */
    private fun createMicProducer() {
        if (sendTransport == null || localAudioTrack == null)
            return
        if (!controllerContainer.presetController.canPublishAudio())
            return

        if (micProducer == null) {
            // The appData holds false and the local peer id, in the same ConsumerAppData type that
            // the consumer side decodes.
            val data = ConsumerAppData(false, controllerContainer.metaController.peerId)
            micProducer = requireNotNull(sendTransport).produce(
                requireNotNull(produceListener),
                localAudioTrack!!,
                listOf(),
                null,
                BaseApiService.json.encodeToString(ConsumerAppData.serializer(), data)
            )
        }
    }

    /**
     * Same guards and appData as createMicProducer, but for the local video track, and the
     * existing-producer check comes first.
     */
    private fun createCameraProducer() {
        if (cameraProducer != null) {
            return
        }
        if (sendTransport == null || localVideoTrack == null)
            return
        if (!controllerContainer.presetController.canPublishVideo())
            return


        val data = ConsumerAppData(false, controllerContainer.metaController.peerId)
        cameraProducer = requireNotNull(sendTransport).produce(
            requireNotNull(produceListener),
            localVideoTrack!!,
            listOf(),
            null,
            BaseApiService.json.encodeToString(ConsumerAppData.serializer(), data)
        )

    }

    /**
     * Only the local track is disabled, and the mic producer keeps running. The result is
     * setEnabled's return value, or false when there is no track.
     */
    override fun muteSelfAudio(): Boolean {
        return localAudioTrack?.setEnabled(false) ?: false
    }

    override fun unmuteSelfAudio(): Boolean {
        // Creating the producer first covers a join with audio off, where enableMicImpl skipped
        // producer creation.
        createMicProducer()
        return localAudioTrack?.setEnabled(true) ?: false
    }

    /**
     * Pauses the local producer and then tells the controller by its videoProduceId when one
     * exists. The result is always true.
     */
    override fun muteSelfVideo(): Boolean {
        cameraProducer?.pause()
        controllerContainer.mediaSoupController.videoProduceId?.let { controllerContainer.mediaSoupController.onProducerPause(it) }
        localVideoTrack?.setEnabled(false)
        return true
    }

    override fun unmuteSelfVideo(): Boolean {
        // After the camera stream is killed or was never created, a new track is made;
        // an existing producer is switched to the new track, otherwise a producer is created.
        if(cameraStreamKilled || localVideoTrack == null){
            localVideoTrack = peerConnectionUtils.createVideoTrack("cam") as VideoTrack?
            cameraStreamKilled = false
            val existingProducer = cameraProducer
            if (existingProducer != null) {
                localVideoTrack?.let { existingProducer.replaceTrack(it) }
            } else {
                createCameraProducer()
            }
        }
        // Resume and the controller notification run on every unmute, whether or not a new track
        // was made above.
        cameraProducer?.resume()
        controllerContainer.mediaSoupController.videoProduceId?.let { controllerContainer.mediaSoupController.onProducerResume(it) }
        localVideoTrack?.setEnabled(true)
        // Self gets a new VideoStreamTrack wrapper around the current track, or null if track
        // creation gave null.
        controllerContainer.selfController.self._videoTrack = localVideoTrack?.let { VideoStreamTrack(it) }
        return true
    }

    /**
     * Consumers are closed first, then the transports, the peer-connection helper and the device
     * are disposed. An exception at any step skips the rest and is only printed.
     */
    override fun leaveCall() {
        try {
            consumers.forEach { it.close() }
            sendTransport?.dispose()
            receiveTransport?.dispose()
            peerConnectionUtils.dispose()
            mediaSoupDevice.dispose()
            receiveTransport = null
            sendTransport = null
            // Nulling these listeners makes any later produce or consume fail its requireNotNull.
            produceListener = null
            consumerListener = null
            receiveTransport = null
            sendTransport = null
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The audio part is the raw local AudioTrack, while the video part is the wrapper held by self
     * rather than localVideoTrack.
     */
    override fun getSelfTrack(): Pair<Any?, VideoStreamTrack?> {
        return Pair(localAudioTrack, controllerContainer.selfController.self._videoTrack)
    }

    /**
     * The camera is attempted first. If the send transport is missing, the camera step returns
     * silently, but requireNotNull then throws before audio is tried.
     */
    override suspend fun produceMedia() {
        connectCameraTransport()
        connectAudioTransport(requireNotNull(sendTransport).id)
    }

    override fun handlePauseConsumer(id: String) {
        // Pausing an unknown id does nothing and is not logged.
        consumers.firstOrNull { it.id == id }?.pause()
    }

    override fun handleResumeConsumer(id: String) {
        resumeConsumer(id)
    }

    /**
     * Consumers and transports are closed, so the next join creates fresh ones.
     */
    override fun handlePreReconnection() {
        consumers.forEach { it.close() }
        consumers.clear()
        consumersToParticipants.clear()
        sendTransport?.dispose()
        receiveTransport?.dispose()
        sendTransport = null
        receiveTransport = null
        // Clearing the producers lets the null checks in enableCamImpl, enableMicImpl and the
        // create methods build new producers on the next send transport; the device and local
        // tracks are kept.
        micProducer = null
        cameraProducer = null
    }

    override fun switchCamera() {
        peerConnectionUtils.switchCamera()
    }

    override fun onCameraStreamKilled() {
        // Only the flag is set; the track is rebuilt on the next unmuteSelfVideo.
        cameraStreamKilled = true
    }
}
