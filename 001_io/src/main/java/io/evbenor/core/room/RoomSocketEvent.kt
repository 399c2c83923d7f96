/*
 * Sealed set of room socket events, where JoinRoom carries the joining peer's info.
 */
package io.evbenor.core.room

sealed interface RoomSocketEvent {
    data class JoinRoom(
        val peerInfo: RoomPeerInfo
    ) : RoomSocketEvent
}
