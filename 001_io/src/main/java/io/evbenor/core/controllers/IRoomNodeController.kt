/*
 * Declares the room and media lifecycle a room node implements. Only joinRoom,
 * connectToMediaProduction and leaveRoom are abstract, and every other member defaults to an empty
 * body, so implementers override only what they use.
 */
package io.evbenor.core.controllers

import io.evbenor.media.hive.HiveTransport
import media.ProducerState

interface IRoomNodeController {

    fun init() {}

    suspend fun joinRoom()

    suspend fun connectToMediaProduction()

    fun connectProducerTransport() {}

    suspend fun reconnectTransport(transport: HiveTransport) {}

    /**
     * force defaults to null, so implementations see three cases: null, true and false.
     */
    suspend fun activatePeer(
        peerId: String,
        producers: List<ProducerState>,
        force: Boolean? = null
    ) {
    }

    suspend fun deactivatePeer(
        peerId: String,
        producers: List<ProducerState>
    ) {
    }

    suspend fun closeConsumers(peers: List<String>) {}

    suspend fun consumePeer(producingPeerId: String, force: Boolean? = null) {}

    suspend fun pinPeer(peerId: String? = null) {}

    fun leaveRoom()
}
