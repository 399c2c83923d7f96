/*
 * Bridges WebRTC transport and producer callbacks to the meeting socket. Transport connect and
 * produce requests go out as synchronous socket messages, and produce responses are parsed for the
 * server-assigned producer id. Video produce parameters are cached so that produceVideo can repeat
 * the request after video was off. Announced consumers are kept in a list that later lookups
 * search by id.
 */
package io.evbenor.core.controllers

import io.evbenor.core.models.ProduceData
import io.evbenor.core.network.BaseApiService
import io.evbenor.core.socket.events.OutboundMeetingEventType
import io.evbenor.core.socket.events.payloadmodel.inbound.ConsumerAppData
import io.evbenor.core.socket.events.payloadmodel.inbound.WebSocketConsumerModel
import io.evbenor.core.socket.events.payloadmodel.inbound.WebSocketProducerConnectModel
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject

internal class MediaSoupController(controllerContainer: IControllerContainer) : BaseController(controllerContainer),
    IMediaSoupController {

    /**
     * Set by every video onProduce call, even when no request is sent; produceVideo reads it.
     */
    override lateinit var produceData: ProduceData
        private set
    override var videoProduceId: String? = null
        private set
    /**
     * Filled by onNewConsumer with duplicates kept, so lookups return the first entry whose id
     * matches.
     */
    private val consumers: MutableList<WebSocketConsumerModel> = mutableListOf()

    override fun init() {}

    override fun onReceiveTransportConnected(transportId: String, dtlsParameters: String) {
        controllerContainer.loggerController.traceLog("onReceiveTransportConnected")

        val payload = buildJsonObject {
            put("transportId", JsonPrimitive(transportId))
            // dtlsParameters arrives as a JSON string and is parsed so it is embedded as a JSON
            // object rather than a quoted string; invalid JSON throws here before anything is
            // sent.
            put("dtlsParameters", BaseApiService.json.parseToJsonElement(dtlsParameters))
        }

        controllerContainer.socketController.sendMessageSync(
            OutboundMeetingEventType.CONNECT_WEB_RTC_TRANSPORT,
            payload
        )
    }

    /**
     * Sends the same event type and payload shape as onReceiveTransportConnected.
     */
    override fun onSendTransportConnected(transportId: String, dtlsParameters: String) {
        controllerContainer.loggerController.traceLog("onSendTransportConnected")

        val payload = buildJsonObject {
            put("transportId", JsonPrimitive(transportId))
            put("dtlsParameters", BaseApiService.json.parseToJsonElement(dtlsParameters))
        }

        controllerContainer.socketController.sendMessageSync(
            OutboundMeetingEventType.CONNECT_WEB_RTC_TRANSPORT,
            payload
        )
    }

    override fun onProduce(
        transportId: String,
        kind: String,
        rtpParameters: String,
        appData: String?
    ): String {
        if (kind == "video") {
            this.produceData = ProduceData(transportId, kind, rtpParameters, appData)
            // Only an explicit false skips sending, and a null videoEnabled falls through and
            // produces. The parameters are already cached, so produceVideo can send them later.
            if (controllerContainer.selfController.self.videoEnabled == false) {
                // No producer is created while video is disabled
                return ""
            }
        }

        val payload = buildJsonObject {
            put("transportId", JsonPrimitive(transportId))
            put("rtpParameters", BaseApiService.json.parseToJsonElement(rtpParameters))
            put("kind", JsonPrimitive(kind))
            if (appData != null) {
                put("appData", BaseApiService.json.parseToJsonElement(appData))
            }
        }
        // Blocks until the server answers. The response payload is cast to
        // WebSocketProducerConnectModel, so a different payload type throws ClassCastException.
        val resp = controllerContainer.socketController.sendMessageSync(
            OutboundMeetingEventType.PRODUCE,
            payload
        )
        val data: WebSocketProducerConnectModel =
            controllerContainer.socketMessageResponseParser.parseResponse(resp).payload as WebSocketProducerConnectModel
        if (kind == "video") {
            videoProduceId = requireNotNull(data.id)
        }
        // requireNotNull throws IllegalArgumentException if the server returned no id.
        return requireNotNull(data.id)
    }

    override fun produceVideo() {
        // Returns quietly if no video onProduce call has happened yet.
        if (!::produceData.isInitialized) return
        val payload = buildJsonObject {
            put("transportId", JsonPrimitive(produceData.transportId))
            put("rtpParameters", BaseApiService.json.parseToJsonElement(produceData.rtpParameters!!))
            put("kind", JsonPrimitive(produceData.kind))
            // Like onProduce, the field is omitted when the stored appData was null.
            produceData.appData?.let {
                put("appData", BaseApiService.json.parseToJsonElement(it))
            }
        }
        val resp = controllerContainer.socketController.sendMessageSync(
            OutboundMeetingEventType.PRODUCE,
            payload
        )
        val content =
            controllerContainer.socketMessageResponseParser.parseResponse(resp).payload as WebSocketProducerConnectModel
        // Overwrites any earlier video producer id.
        videoProduceId = requireNotNull(content.id)
    }

    override fun onNewConsumer(webSocketConsumerModel: WebSocketConsumerModel) {
        consumers.add(webSocketConsumerModel)
    }

    override fun getAppDataFromConsumerId(consumerId: String): ConsumerAppData {
        // Throws NullPointerException when no consumer has this id, and IllegalArgumentException
        // when its appData is null.
        return requireNotNull(consumers.find { it.id == consumerId }!!.appData)
    }

    override fun getConsumerType(consumerId: String): String {
        var consumer = consumers.find {
            it.id == consumerId
        }
        // Throws IllegalArgumentException when no stored consumer matches.
        return consumer?.kind
            ?: throw IllegalArgumentException("consumer with $consumerId not found")
    }
}
