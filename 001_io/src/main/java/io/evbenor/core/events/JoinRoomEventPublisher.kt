/*
 * Write side of the join-room signal, sent with no payload.
 */
package io.evbenor.core.events

interface JoinRoomEventPublisher {
    suspend fun publish()
}
