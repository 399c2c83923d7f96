/*
 * Declares live stream control: starting and stopping, reading stream data and stage requests, and
 * accepting or rejecting requests by id; most calls suspend.
 */
package io.evbenor.core.controllers

interface ILiveStreamController {

    suspend fun start()

    suspend fun stop()

    val livestreamData: DyteLivestreamData
    val stageRequestPeers: List<LiveStreamStageRequestPeer>

    suspend fun getStagePeers(): List<LiveStreamStagePeer>

    suspend fun getStageRequests(): List<LiveStreamStageRequestPeer>

    suspend fun acceptRequest(id: String)

    suspend fun rejectRequest(id: String)

    suspend fun loadData()



}
