/*
 * Declares the media transport contract. onProduce takes a transport id, a kind and serialized RTP
 * parameters, and returns a String. The two transport-connected callbacks take DTLS parameters as
 * strings. Consumer and producer callbacks are keyed by id strings. videoProduceId and
 * audioProduceId are nullable, so callers must handle the case where no value has been set.
 */
package io.evbenor.core.controllers

import io.evbenor.core.socket.events.payloadmodel.inbound.ConsumerAppData
import io.evbenor.core.socket.events.payloadmodel.inbound.WebSocketConsumerModel

interface IMediaSoupController {

    val videoProduceId: String?

    val audioProduceId: String?

    suspend fun onProduce(transportId: String, kind: String, rtpParameters: String, appData: String?): String
    suspend fun onReceiveTransportConnected(transportId: String, dtlsParameters: String)
    suspend fun onSendTransportConnected(transportId: String, dtlsParameters: String)
    suspend fun produceVideoIfNeeded()
    suspend fun sendDestroyVideoMessage(): Boolean

    fun destroyCurrentVideo()
    fun onNewConsumer(webSocketConsumerModel: WebSocketConsumerModel)
    fun getAppDataFromConsumerId(consumerId: String): ConsumerAppData?
    fun getConsumerType(consumerId: String): String

    fun onProducerPause(producerId: String)
    fun onProducerResume(producerId: String)
    fun onProducerClose(producerId: String)
}
