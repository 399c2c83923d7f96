/*
 * Connects a mediasoup client device on Android to the meeting's controllers. init stores the
 * controller container and starts the native client, loadRouterRtpCapabilities builds and loads
 * the device, and the two createWebRtcTransport methods open the receive and send transports that
 * later calls depend on. Remote media enters through handleNewConsumer, which records each
 * consumer with its participant, and then resumeConsumer, which hands the consumer's track to that
 * participant. Local media leaves through connectTransport, which builds camera and microphone
 * tracks and producers; the mute, unmute and camera-kill methods toggle or rebuild them, and
 * leaveCall tears everything down.
 */
package io.evbenor.core.platform

import android.app.Application

import com.evbenor.mobilecorekmm.models.ProduceData
import com.evbenor.mobilecorekmm.platform.IDyteMediaSoupClientCallback

import io.evbenor.core.controllers.IControllerContainer
import io.evbenor.core.models.DyteMeetingParticipant
import io.evbenor.core.network.BaseApiService
import io.evbenor.core.network.models.IceServerData
import io.evbenor.core.socket.events.payloadmodel.inbound.ConsumerAppData
import io.evbenor.core.socket.events.payloadmodel.inbound.WebSocketConsumerClosedModel
import io.evbenor.core.socket.events.payloadmodel.inbound.WebSocketConsumerModel
import io.evbenor.core.socket.events.payloadmodel.outbound.WebRtcCreateTransportModel
import io.evbenor.mediasoup.Consumer
import io.evbenor.mediasoup.Device
import io.evbenor.mediasoup.MediasoupClient
import io.evbenor.mediasoup.MediasoupException
import io.evbenor.mediasoup.Producer
import io.evbenor.mediasoup.RecvTransport
import io.evbenor.mediasoup.SendTransport
import io.evbenor.mediasoup.Transport

import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString

import org.webrtc.AudioTrack
import org.webrtc.Logging
import org.webrtc.PeerConnection
import org.webrtc.VideoTrack

/**
 * mediaSoupClientCallback receives transport connect and produce events, and the string its
 * onProduce returns becomes the producer id that the send transport listener hands back to the
 * native client.
 */
class DyteAndroidMediaSoup(private val mediaSoupClientCallback: IDyteMediaSoupClientCallback) :
    IDyteMediaSoupUtils {

    /**
     * Set only by init, as is controllerContainer; the transport listeners also read
     * controllerContainer, so init must run before any transport reports events.
     */
    private lateinit var peerConnectionUtils: IDytePeerConnectionUtils
    private var sendTransport: SendTransport? = null
    private var receiveTransport: RecvTransport? = null
    /**
     * Assigned only when a video producer is being created, so getProduceData throws
     * UninitializedPropertyAccessException until the first video produce.
     */
    private lateinit var produceData: ProduceData
    private lateinit var controllerContainer: IControllerContainer
    /**
     * Set by onCameraStreamKilled and consumed by the next unmuteSelfVideo, which rebuilds the
     * camera track and producer once and then clears it.
     */
    private var onCameraStreamKilled = false

    override fun getProduceData(): ProduceData {
        return produceData
    }

    override fun init(controllerContainer: IControllerContainer) {
        this.controllerContainer = controllerContainer

        peerConnectionUtils = controllerContainer.platformUtilsProvider.peerConnectionUtils

        // The platform context is cast to Application, so a non-Application context throws
        // ClassCastException here; logging stays disabled and the native library is loaded by the
        // name given.
        MediasoupClient.initialize(
            appContext = controllerContainer.platformUtilsProvider.platformUtils.androidApplicationContext as Application,
            logHandler = LogHandlerImpl(),
            loggerEnabled = false,
            loggerRemoteUrl = null,
            loggerRemoteSeverity = Logging.Severity.LS_VERBOSE,
            libSoName = "mediasoupclient_so"
        )
    }

    /**
     * Encodes server-side transport and consumer parameters into the JSON strings the native
     * client takes, and decodes consumer appData back into ConsumerAppData.
     */
    private val jsonParser = BaseApiService.json

    /**
     * Created by loadRouterRtpCapabilities; transport creation and the camera and mic enabling
     * paths all read it, so capabilities must be loaded first.
     */
    private lateinit var mediaSoupDevice: Device
    private var localVideoTrack: VideoTrack? = null
    private var localAudioTrack: AudioTrack? = null


    private var videoProducerId: String? = null

    /**
     * The receive side only reports connection and state: onConnect passes the transport id and
     * its DTLS parameters to the callback, and state strings go to the connection controller.
     */
    private var recvTransportListener: RecvTransport.Listener? =
        object : RecvTransport.Listener {
            override fun onConnect(transport: Transport, dtlsParameters: String) {
                mediaSoupClientCallback.onReceiveTransportConnected(
                    transport.id,
                    dtlsParameters
                )
            }

            override fun onConnectionStateChange(transport: Transport, newState: String) {
                controllerContainer.connectionController.onReceiveTransportStateChanged(newState)
            }

        }

    private var sendTransportListener: SendTransport.Listener? =
        object : SendTransport.Listener {
            override fun onConnect(transport: Transport, dtlsParameters: String) {
                mediaSoupClientCallback.onSendTransportConnected(
                    transport.id,
                    dtlsParameters
                )
            }

            override fun onConnectionStateChange(transport: Transport, newState: String) {
                controllerContainer.connectionController.onSendTransportStateChanged(newState)
            }

            // Called by the native client during produce; whatever string this returns is the
            // producer id. For "audio" both video checks are skipped and the call goes straight to
            // the callback.
            override fun onProduce(
                transport: Transport,
                kind: String,
                rtpParameters: String,
                appData: String?
            ): String {
                // ProduceData is stored before the enabled check below, so getProduceData holds
                // the video parameters even when the callback is never reached.
                if (kind == "video") {
                    produceData = ProduceData(
                        transport.id,
                        kind,
                        rtpParameters,
                        appData
                    )
                }
                // With self video disabled, the callback is skipped and an empty id comes back, so
                // videoProducerId keeps its previous value.
                if (kind == "video") {
                    if (!controllerContainer.selfController.self.videoEnabled) {
                        return ""
                    }
                }

                return mediaSoupClientCallback.onProduce(transport.id, kind, rtpParameters, appData)
                    .also {
                        if (kind == "video") {
                            setVideoProducerId(it)
                        }
                    }
            }

            // Data channels are not produced here; every call returns an empty string.
            override fun onProduceData(
                transport: Transport,
                sctpStreamParameters: String,
                label: String,
                protocol: String,
                appData: String?
            ): String {
                return ""
            }
        }

    /**
     * leaveCall nulls both listeners, after which consume and produce calls fail their
     * requireNotNull checks with IllegalArgumentException.
     */
    private var consumerListener : Consumer.Listener? = ConsumerListenerImpl()
    private var produceListener : Producer.Listener? = ProducerListenerImpl()

    /**
     * Each call creates a new Device. Every case-sensitive occurrence of the video orientation
     * extension URI is swapped for another string before loading, so the device never loads
     * capabilities containing that URI.
     */
    override fun loadRouterRtpCapabilities(routerRtpCapabilitiesString: String) {
        mediaSoupDevice = Device(null)
        val newRtp = routerRtpCapabilitiesString
            .replace(
                "urn:3gpp:video-orientation",
                "some-random-sheet",
                false
            )
        mediaSoupDevice.load(newRtp)
    }

    override fun createWebRtcTransportRecv(
        model: WebRtcCreateTransportModel,
        iceServers: List<IceServerData>
    ) {
        // A missing id throws IllegalArgumentException before anything is built; the ICE,
        // candidate and DTLS objects are serialized to JSON for the native API.
        val id = requireNotNull(model.id)
        val iceParametersString = jsonParser.encodeToString(model.iceParameters)
        val iceCandidatesString = jsonParser.encodeToString(model.iceCandidates)
        val dtlsParametersString = jsonParser.encodeToString(model.dtlsParameters)

        val iceServerList = ArrayList<PeerConnection.IceServer>()
        // Only servers with a non-blank username are kept. Given one entry with a null username
        // and one with username "u", only the second becomes an IceServer.
        iceServers.filter { !it.username.isNullOrBlank() }
            .forEach {
                val iceServer =
                    PeerConnection.IceServer(it.url, it.username, it.credential)
                iceServerList.add(iceServer)
            }

        // The null argument leaves SCTP parameters unset; any earlier receive transport reference
        // is replaced.
        receiveTransport = mediaSoupDevice.createRecvTransport(
            requireNotNull(recvTransportListener),
            id,
            iceParametersString,
            iceCandidatesString,
            dtlsParametersString,
            null,
            PeerConnection.RTCConfiguration(iceServerList)
        )
    }

    /**
     * Builds the send transport with the same parameter encoding and username filter as the
     * receive transport.
     */
    override fun createWebRtcTransportProd(
        model: WebRtcCreateTransportModel,
        iceServers: List<IceServerData>
    ) {
        val id = requireNotNull(model.id)
        val iceParametersString = jsonParser.encodeToString(model.iceParameters)
        val iceCandidatesString = jsonParser.encodeToString(model.iceCandidates)
        val dtlsParametersString = jsonParser.encodeToString(model.dtlsParameters)

        val iceServerList = ArrayList<PeerConnection.IceServer>()
        iceServers.filter { !it.username.isNullOrBlank() }
            .forEach {
                val iceServer =
                    PeerConnection.IceServer(it.url, it.username, it.credential)
                iceServerList.add(iceServer)
            }

        sendTransport = mediaSoupDevice.createSendTransport(
            requireNotNull(sendTransportListener),
            id,
            iceParametersString,
            iceCandidatesString,
            dtlsParametersString,
            options = PeerConnection.RTCConfiguration(iceServerList)
        )
    }

    /**
     * Both collections are keyed by consumer id and kept in step: handleNewConsumer adds to both,
     * and handleCloseConsumer removes from both.
     */
    private val consumersToParticipants: HashMap<String, DyteMeetingParticipant> = hashMapOf()
    private val consumers: ArrayList<Consumer> = ArrayList()


    /**
     * The work is posted to the main thread. A peerId matching no joined participant means nothing
     * is consumed. A null id, producerId or kind, or a missing receive transport, throws inside
     * the posted block.
     */
    override fun handleNewConsumer(
        webSocketConsumerModel: WebSocketConsumerModel,
        onDone: () -> Unit
    ) =
        controllerContainer.platformUtilsProvider.platformUtils.runOnMainThread {


            val participant = controllerContainer.participantController
                .meetingRoomParticipants.joined.find { it.id == webSocketConsumerModel.peerId }

            if (participant != null) {
                val id = requireNotNull(webSocketConsumerModel.id)
                val producerId = requireNotNull(webSocketConsumerModel.producerId)
                val kind = requireNotNull(webSocketConsumerModel.kind)
                val rtpString = jsonParser.encodeToString(webSocketConsumerModel.rtpParameters)
                val appDataString = jsonParser.encodeToString(webSocketConsumerModel.appData)

                val consumer = requireNotNull(receiveTransport).consume(
                    requireNotNull(consumerListener),
                    id,
                    producerId,
                    kind,
                    rtpString,
                    appDataString
                )
                consumers.add(
                    consumer
                )
                consumersToParticipants[id] = participant
            }
            // onDone runs whether or not a consumer was created, but not if a requireNotNull above
            // threw.
            onDone()
        }

    /**
     * Runs on the caller's thread. A null id or unknown consumer is ignored. For a screen-share
     * consumer the participant's screenShareTrack is cleared and the controller notified before
     * closing; a consumer with no mapped participant throws here.
     */
    override fun handleCloseConsumer(webSocketConsumerModel: WebSocketConsumerClosedModel) {
        val id = webSocketConsumerModel.id
        if (id != null) {
            val consumer = consumers.find { it.id == id }
            if (consumer != null) {
                val appData = jsonParser.decodeFromString<ConsumerAppData>(consumer.appData)
                if(appData.screenShare == true) {
                    requireNotNull(consumersToParticipants[id]).apply {
                        screenShareTrack = null
                        controllerContainer.participantController.onPeerScreenSharedEnded(this)
                    }
                }
                consumer.close()
                consumers.remove(consumer)
                consumersToParticipants.remove(id)
            }
        }
    }

    /**
     * Runs on the main thread; an unknown id throws IllegalArgumentException inside the posted
     * block. An AudioTrack goes to audioTrack. Otherwise appData decides: screenShare true fills
     * screenShareTrack and starts screen share, and anything else fills videoTrack and sets
     * videoEnabled. Every branch ends with onParticipantStreamConnected.
     */
    override fun resumeConsumer(id: String) {
        controllerContainer.platformUtilsProvider.platformUtils.runOnMainThread {
            val consumer = consumers.find { it.id == id }

            if (consumer != null) {
                val participant = requireNotNull(consumersToParticipants[id])
                val isAudioTrack = consumer.track is AudioTrack

                requireNotNull(consumers.find { it.id == id }).resume()

                if (isAudioTrack) {
                    participant.audioTrack = consumer.track as AudioTrack
                    controllerContainer.participantController.onParticipantStreamConnected(participant)
                } else {
                    val appData = jsonParser.decodeFromString<ConsumerAppData>(consumer.appData)
                    if (appData.screenShare == true) {
                        participant.screenShareTrack = consumer.track as VideoTrack
                        controllerContainer.participantController.onPeerScreenShareStarted(participant)
                    } else {
                        participant.videoTrack = consumer.track as VideoTrack
                        participant.videoEnabled = true
                    }
                    controllerContainer.participantController.onParticipantStreamConnected(participant)
                }
            } else {
                throw IllegalArgumentException("no consumer found for $id")
            }
        }
    }

    /**
     * The id is not used. With producing false nothing happens and onDone is never called; with
     * producing true, camera and mic are enabled only where the preset allows, then onDone runs.
     */
    override fun connectTransport(id: String, producing: Boolean, onDone: () -> Unit) {
        if (producing) {
            if (controllerContainer.presetController.canPublishVideo()) {
                enableCamImpl()
            }
            if (controllerContainer.presetController.canPublishAudio()) {
                enableMicImpl()
            }

            onDone()
        }
    }

    /**
     * Throws IllegalArgumentException when no consumer has this id.
     */
    override fun getAppDataFromConsumerId(consumerId: String): ConsumerAppData {
        val consumer = requireNotNull(consumers.find { it.id == consumerId })
        val appdata = consumer.appData
        return BaseApiService.json.decodeFromString<ConsumerAppData>(appdata)
    }

    /**
     * Returns early if a camera producer exists, the device is not loaded, or the device cannot
     * produce video. The track is created once and reused. Only MediasoupException is caught, so
     * other failures reach the caller.
     */
    private fun enableCamImpl() {
        try {
            if (cameraProducer != null) {
                return
            }

            //camera should not be enabled before mediasoup device is loaded
            if (!mediaSoupDevice.loaded) {
                return
            }

            //can't send video
            if (!mediaSoupDevice.canProduce("video")) {
                return
            }
            if (localVideoTrack == null) {
                localVideoTrack =
                    peerConnectionUtils.createVideoTrack(
                        "cam"
                    ) as VideoTrack


                localVideoTrack?.setEnabled(true)
            }

            createCameraProducer()

        } catch (e: MediasoupException) {
            e.printStackTrace()
        }
    }


    /**
     * Same guards as the camera path, but a producer is made only while self audio is enabled;
     * otherwise the track exists and unmuteSelfAudio creates the producer later. On
     * MediasoupException the local track is disabled.
     */
    private fun enableMicImpl() {
        try {
            if (micProducer != null) {
                return
            }

            //mic should not be enabled before mediasoup device is loaded
            if (!mediaSoupDevice.loaded) {
                return
            }

            //can't send audio
            if (!mediaSoupDevice.canProduce("audio")) {
                return
            }

            if (localAudioTrack == null) {
                localAudioTrack =
                    peerConnectionUtils.createAudioTrack("mic") as AudioTrack
                localAudioTrack?.setEnabled(true)
            }

            if (controllerContainer.selfController.self.audioEnabled) {
                createMicProducer()
            }
        } catch (e: MediasoupException) {
            e.printStackTrace()

            localAudioTrack?.setEnabled(false)
        }
    }

    /**
     * Stays null until the first successful produce; the check below keeps repeat calls from
     * making a second mic producer.
     */
    private var micProducer: Producer? = null
    private fun createMicProducer() {
        if (micProducer == null && localAudioTrack != null) {
            val data = ConsumerAppData(
                screenShare = false,
                peerId = controllerContainer.metaController.peerId
            )

            // Produces with no encodings and no codec options, tagging appData with screenShare
            // false and this peer's id, the same ConsumerAppData shape that resumeConsumer
            // decodes.
            micProducer = requireNotNull(sendTransport).produce(
                requireNotNull(produceListener),
                localAudioTrack!!,
                emptyList(),
                null,
                BaseApiService.json.encodeToString(data)
            )
        }
    }

    private var cameraProducer: Producer? = null
    /**
     * No existing-producer guard: each call replaces cameraProducer. localVideoTrack must be set,
     * which enableCamImpl and unmuteSelfVideo ensure before calling.
     */
    private fun createCameraProducer() {
        val data = ConsumerAppData(
            screenShare = false,
            peerId = controllerContainer.metaController.peerId
        )

        cameraProducer = requireNotNull(sendTransport).produce(
            requireNotNull(produceListener),
            localVideoTrack!!,
            emptyList(),
            null,
            BaseApiService.json.encodeToString(data)
        )
    }


    /**
     * Only the track is disabled and the mic producer keeps running; returns false when there is
     * no local audio track.
     */
    override fun muteSelfAudio(): Boolean {
        return localAudioTrack?.setEnabled(false) ?: false
    }

    /**
     * Creates the mic producer if enableMicImpl skipped it while audio was off, then enables the
     * track.
     */
    override fun unmuteSelfAudio(): Boolean {
        createMicProducer()

        return localAudioTrack?.setEnabled(true) ?: false
    }

    /**
     * Pauses the camera producer and disables the track; always reports true, even when neither
     * exists.
     */
    override fun muteSelfVideo(): Boolean {
        cameraProducer?.pause()
        localVideoTrack?.setEnabled(false)
        return true
    }

    override fun unmuteSelfVideo(): Boolean {
        // After onCameraStreamKilled the old producer and track are released and a new track and
        // producer are made once; the flag is then reset.
        if (onCameraStreamKilled) {
            onCameraStreamKilled = false
            cameraProducer?.close()
            localVideoTrack?.dispose()
            localVideoTrack = peerConnectionUtils.createVideoTrack(
                "cam"
            ) as VideoTrack
            createCameraProducer()
        }
        // Resumes whichever producer is current, new or old. The self video track is then pointed
        // at localVideoTrack, which after a rebuild is the new track.
        cameraProducer?.resume()
        localVideoTrack?.setEnabled(true)
        controllerContainer.selfController.self.videoTrack = localVideoTrack

        return true
    }

    override fun getVideoProducerId(): String? {
        return videoProducerId
    }

    /**
     * Called from the send listener's onProduce with the id returned for a video producer.
     */
    override fun setVideoProducerId(producerId: String) {
        videoProducerId = producerId
    }

    override fun onBluetoothDeviceConnected(deviceName: String) {}


    /**
     * Closes consumers, then disposes the transports, device and peer connection utilities, in
     * that order. Any exception, including a transport that was never created, is caught and
     * printed, and every later step is skipped.
     */
    override fun leaveCall() {
        try {
            consumers.forEach {
                it.close()
            }

            requireNotNull(sendTransport).dispose()
            requireNotNull(receiveTransport).dispose()

            mediaSoupDevice.dispose()

            peerConnectionUtils.dispose()

            receiveTransport = null
            sendTransport = null

            // With the listeners gone, later consume or produce calls fail on requireNotNull.
            produceListener = null
            consumerListener = null

            receiveTransport = null
            sendTransport = null

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Returns audio first and video second; either may be null.
     */
    override fun getSelfTrack(): Pair<Any?, Any?> {
        return Pair(localAudioTrack, localVideoTrack)
    }

    override fun switchCamera() {
        peerConnectionUtils.switchCamera()
    }

    /**
     * Only sets the flag; the camera track and producer are rebuilt on the next unmuteSelfVideo.
     */
    override fun onCameraStreamKilled() {
        onCameraStreamKilled = true
    }

    /**
     * Returns the consumer's kind string and throws IllegalArgumentException for an unknown id.
     */
    override fun getConsumerType(consumerId: String): String {
        return consumers.find { it.id == consumerId }?.kind
            ?: throw IllegalArgumentException("consumer with $consumerId not found")
    }
}
