/*
 * Bridges the media transport layer by passing transport parameters as strings and tracking
 * producers and consumers by string ids.
 */
package io.evbenor.core.controllers

import io.evbenor.core.models.ProduceData
import io.evbenor.core.socket.events.payloadmodel.inbound.ConsumerAppData
import io.evbenor.core.socket.events.payloadmodel.inbound.WebSocketConsumerModel

internal interface IMediaSoupController {
    val produceData: ProduceData
    /**
     * Null until a video producer id is known.
     */
    val videoProduceId: String?

    fun onProduce(transportId: String, kind: String, rtpParameters: String, appData: String?): String
    fun onReceiveTransportConnected(transportId: String, dtlsParameters: String)
    fun onSendTransportConnected(transportId: String, dtlsParameters: String)
    fun produceVideo()
    fun onNewConsumer(webSocketConsumerModel: WebSocketConsumerModel)
    /**
     * The nullable result means a consumer id may have no stored app data.
     */
    fun getAppDataFromConsumerId(consumerId: String): ConsumerAppData?
    fun getConsumerType(consumerId: String): String
}
