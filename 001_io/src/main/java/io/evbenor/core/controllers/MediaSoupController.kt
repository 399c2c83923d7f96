/*
 * Turns transport and producer callbacks into socket messages and keeps a local list of consumers.
 * The suspend methods run their bodies in serialScope's context with withContext, and the methods
 * that return at once launch into serialScope, so changes to the produce ids happen in that scope.
 * onProduce stores the ProduceData for each kind, and produceVideoIfNeeded reuses it later.
 * sendUnmuteMessage turns a ProduceData into a PRODUCE request and turns the reply into a producer
 * id. onNewConsumer records consumers, and getAppDataFromConsumerId and getConsumerType look them
 * up by id.
 */
package io.evbenor.core.controllers

import io.evbenor.core.models.ProduceData
import io.evbenor.core.network.BaseApiService
import io.evbenor.core.socket.events.OutboundMeetingEventType
import io.evbenor.core.socket.events.payloadmodel.inbound.ConsumerAppData
import io.evbenor.core.socket.events.payloadmodel.inbound.WebSocketConsumerModel
import io.evbenor.core.socket.events.payloadmodel.inbound.WebSocketProducerConnectModel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import java.util.concurrent.CopyOnWriteArrayList

class MediaSoupController(controllerContainer: IControllerContainer) : IMediaSoupController, BaseController(controllerContainer) {
    /**
     * Set by onProduce for every kind other than "video", and read only right after that.
     */
    private lateinit var _produceDataAudio: ProduceData
    private lateinit var _produceDataVideo: ProduceData
    /**
     * Null means no video producer id is held. It is set from a PRODUCE reply and cleared by
     * destroyCurrentVideo.
     */
    private var _videoProduceId: String? = null
    override val videoProduceId: String?
        get() = _videoProduceId
    /**
     * Set only in onProduce, and null after a failed audio request.
     */
    private var _audioProduceId: String? = null
    override val audioProduceId: String?
        get() = _audioProduceId

    /**
     * Items are added directly in onNewConsumer, so a consumer is visible as soon as
     * onNewConsumer returns.
     */
    private val consumers = CopyOnWriteArrayList<WebSocketConsumerModel>()

    override suspend fun onReceiveTransportConnected(
        transportId: String,
        dtlsParameters: String
    ) {
        withContext(serialScope.coroutineContext) {
            controllerContainer.loggerController.traceLog("onReceiveTransportConnected")
            // dtlsParameters arrives as JSON text and is parsed so it nests as an object, not as a
            // quoted string. Malformed text throws out of this method.
            val payload = JsonObject(hashMapOf<String, JsonElement>("transportId" to JsonPrimitive(transportId), "dtlsParameters" to BaseApiService.json.parseToJsonElement(dtlsParameters)))
            controllerContainer.socketController.sendMessage(
                OutboundMeetingEventType.CONNECT_WEB_RTC_TRANSPORT,
                payload
            )
        }
    }

    override suspend fun onSendTransportConnected(
        transportId: String,
        dtlsParameters: String
    ) {
        withContext(serialScope.coroutineContext) {
            controllerContainer.loggerController.traceLog("onSendTransportConnected")
            // The event type and payload shape match onReceiveTransportConnected, so the message
            // itself carries no direction and only transportId tells the transports apart.
            val payload = JsonObject(hashMapOf<String, JsonElement>("transportId" to JsonPrimitive(transportId), "dtlsParameters" to BaseApiService.json.parseToJsonElement(dtlsParameters)))
            controllerContainer.socketController.sendMessage(
                OutboundMeetingEventType.CONNECT_WEB_RTC_TRANSPORT,
                payload
            )
        }
    }

    override suspend fun onProduce(
        transportId: String,
        kind: String,
        rtpParameters: String,
        appData: String?
    ): String = withContext(serialScope.coroutineContext) {


        // Every kind other than "video" takes the audio branch, not just "audio".
        if (kind == "video") {
            _produceDataVideo = ProduceData(
                transportId = transportId,
                kind = kind,
                rtpParameters = rtpParameters,
                appData = appData
            )
            // only produce right away when video is enabled for self
            if (controllerContainer.selfController.self._videoEnabled) {
                _videoProduceId = sendUnmuteMessage(_produceDataVideo)
            }
            // Returns "" when self video is off or the request failed. The video ProduceData is
            // still kept, so produceVideoIfNeeded can produce it later.
            _videoProduceId.orEmpty()
        } else {
            _produceDataAudio = ProduceData(
                transportId = transportId,
                kind = kind,
                rtpParameters = rtpParameters,
                appData = appData
            )
            // Audio is always produced at once. A failed request leaves no id.
            _audioProduceId = sendUnmuteMessage(_produceDataAudio)
            _audioProduceId.orEmpty()
        }
    }

    /**
     * Needs a prior video onProduce, or the lateinit `_produceDataVideo` throws. It sends PRODUCE
     * only while no id is held, so a request that failed is sent again.
     */
    override suspend fun produceVideoIfNeeded() {
        withContext(serialScope.coroutineContext) {
            if(_videoProduceId == null) {
                _videoProduceId = sendUnmuteMessage(_produceDataVideo)
            }
        }
    }

    /**
     * Sends nothing and only clears the id locally. Because the clear is launched, a caller
     * reading videoProduceId right after this returns may still see the old id.
     */
    override fun destroyCurrentVideo() {
        serialScope.launch {
            _videoProduceId = null
        }
    }

    /**
     * Returns true only when a video id was held and MUTE_VIDEO was sent. The id is not cleared
     * here; destroyCurrentVideo does that.
     */
    override suspend fun sendDestroyVideoMessage(): Boolean {
        return withContext(serialScope.coroutineContext) {
            videoProduceId?.let {
                val payload = JsonObject(hashMapOf<String, JsonElement>("producerId" to JsonPrimitive(it)))
                controllerContainer.socketController.sendMessage(
                    OutboundMeetingEventType.MUTE_VIDEO,
                    payload
                )
                true
            } ?: false
        }
    }

    /**
     * Builds and sends a PRODUCE request and returns the producer id from the reply. The `!!` on
     * rtpParameters runs before the try, so a null there throws to the caller; a null appData is
     * left out of the request. A failed send, a failed cast or parse, or a null id is caught
     * instead and gives null.
     */
    private suspend fun sendUnmuteMessage(produceData: ProduceData): String? {
        val payload = JsonObject(
            hashMapOf<String, JsonElement>(
                "transportId" to JsonPrimitive(produceData.transportId),
                "rtpParameters" to BaseApiService.json.parseToJsonElement(produceData.rtpParameters!!),
                "kind" to JsonPrimitive(produceData.kind)
            ).apply { produceData.appData?.let { put("appData", BaseApiService.json.parseToJsonElement(it)) } }
        )
        try {
            // The reply is expected as raw text. socketMessageResponseParser decodes it, and its
            // payload must be a WebSocketProducerConnectModel, or the cast throws and is caught
            // below.
            val response = controllerContainer.socketController.sendMessage(
                OutboundMeetingEventType.PRODUCE,
                payload
            ) as String
            val parsedResp =
                controllerContainer.socketMessageResponseParser.parseResponse(response).payload as WebSocketProducerConnectModel
            // A missing id throws IllegalArgumentException from requireNotNull, and the catch
            // turns it into a null result.
            return requireNotNull(parsedResp.id)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    override fun onNewConsumer(webSocketConsumerModel: WebSocketConsumerModel) {
        // Duplicates are not checked. If the same id is added twice, both entries stay and lookups
        // use the first.
        consumers.add(webSocketConsumerModel)
    }

    override fun getAppDataFromConsumerId(consumerId: String): ConsumerAppData {
        // An unknown consumerId throws NullPointerException from the `!!`. A consumer without
        // appData throws IllegalArgumentException from requireNotNull.
        val consumer = consumers.firstOrNull { it.id == consumerId }!!
        return BaseApiService.json.decodeFromJsonElement(ConsumerAppData.serializer(), requireNotNull(consumer.appData))
    }

    override fun getConsumerType(consumerId: String): String {
        val kind = consumers.firstOrNull { it.id == consumerId}?.kind
        // An unknown id gives an IllegalArgumentException that names the id.
        return kind ?: throw IllegalArgumentException("consumer with $consumerId not found")
    }

    override fun onProducerPause(producerId: String) {
        // The payload is built on the caller's thread. The send runs later in serialScope, and its
        // result is ignored.
        val payload = JsonObject(mapOf("producerId" to JsonPrimitive(producerId)))
        serialScope.launch {
            controllerContainer.socketController
                .sendMessage(OutboundMeetingEventType.PAUSE_PRODUCER, payload)
        }
    }

    override fun onProducerResume(producerId: String) {
        // Same pattern as onProducerPause, only with the RESUME_PRODUCER event.
        val payload = JsonObject(mapOf("producerId" to JsonPrimitive(producerId)))
        serialScope.launch {
            controllerContainer.socketController
                .sendMessage(OutboundMeetingEventType.RESUME_PRODUCER, payload)
        }
    }

    override fun onProducerClose(producerId: String) {
        val payload = JsonObject(hashMapOf<String, JsonElement>("producerId" to JsonPrimitive(producerId)))
        // Sends MUTE_VIDEO whatever the producer's kind is, with the same payload shape as
        // sendDestroyVideoMessage. The local _videoProduceId is left unchanged.
        serialScope.launch {
            controllerContainer.socketController
                .sendMessage(OutboundMeetingEventType.MUTE_VIDEO, payload)
        }
    }

}
