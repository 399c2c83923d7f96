/*
 * Contract for media operations against the SFU: creating transports, renegotiating the session,
 * producing and consuming media, toggling and closing producers and consumers, leaving the room
 * and kicking peers. All eleven calls are suspend functions, so they must run in a coroutine.
 */
package io.evbenor.core.hive

import media.CreateTransportRequest
import media.CreateTransportResponse
import media.RenegotiateRequest
import media.edge.ConsumePeerRequest
import media.edge.ConsumePeerResponse
import media.edge.ConsumerCloseRequest
import media.edge.ConsumerToggleRequest
import media.edge.PeerLeaveRequest
import media.edge.PeerLeaveResponse
import media.edge.ProducerCloseRequest
import media.edge.ProducerClosingResponse
import media.edge.ProducerCreateRequest
import media.edge.ProducerCreateResponse
import media.edge.ProducerToggleRequest

interface HiveSFUSocketHandler {
    suspend fun renegotitateSessionDescription(renegotiateRequest: RenegotiateRequest)
    /**
     * createTransport, produce, closeProducer, leaveRoom and consume return nullable responses, so
     * callers must handle null. Renegotiation, both toggles and closeConsumer return nothing.
     */
    suspend fun createTransport(createTransportRequest: CreateTransportRequest): CreateTransportResponse?
    suspend fun produce(producerCreateRequest: ProducerCreateRequest): ProducerCreateResponse?
    suspend fun closeProducer(producerCloseRequest: ProducerCloseRequest): ProducerClosingResponse?
    suspend fun toggleProducer(producerToggleRequest: ProducerToggleRequest)
    suspend fun leaveRoom(peerLeaveRequest: PeerLeaveRequest): PeerLeaveResponse?
    suspend fun consume(consumePeerRequest: ConsumePeerRequest): ConsumePeerResponse?
    suspend fun toggleConsumer(consumerToggleRequest: ConsumerToggleRequest)
    suspend fun closeConsumer(consumerCloseRequest: ConsumerCloseRequest)
    /**
     * kickPeer takes a bare peer id and kickAll takes nothing, and both report their outcome only
     * as a Boolean rather than a response message.
     */
    suspend fun kickPeer(peerId: String): Boolean
    suspend fun kickAll(): Boolean
}
