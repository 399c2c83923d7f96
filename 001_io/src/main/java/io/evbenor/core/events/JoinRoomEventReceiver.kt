/*
 * Read side of the join-room signal, exposed as a flow of Unit.
 */
package io.evbenor.core.events

import kotlinx.coroutines.flow.SharedFlow

interface JoinRoomEventReceiver {
    val joinRoomEvent: SharedFlow<Unit>
}
