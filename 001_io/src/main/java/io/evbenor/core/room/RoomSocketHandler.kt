/*
 * Room socket contract: a flow of events, suspend queries for stage state and peer info that may
 * return null, and kick actions.
 */
package io.evbenor.core.room

import kotlinx.coroutines.flow.Flow

interface RoomSocketHandler {
    fun getRoomEvents(): Flow<RoomSocketEvent>

    suspend fun getRoomStageState(): RoomStageState?

    suspend fun getPeerInfo(peerId: String): RoomPeerInfo?

    suspend fun getRoomPeersInfo(): List<RoomPeerInfo>?

    suspend fun kickPeer(peerId: String)

    suspend fun kickAll()
}
