/*
 * Relays a join-room signal: publish emits Unit, and collectors of joinRoomEvent receive it.
 */
package io.evbenor.core.events

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

class JoinRoomEventManager :
    JoinRoomEventPublisher,
    JoinRoomEventReceiver {
    /**
     * With no replay or buffer, an emit made while nothing collects is lost.
     */
    private val _joinRoomEvent = MutableSharedFlow<Unit>()
    override val joinRoomEvent: SharedFlow<Unit> = _joinRoomEvent
    override suspend fun publish() {
        _joinRoomEvent.emit(Unit)
    }

}
