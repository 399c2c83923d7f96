/*
 * Forwards each socket service event's type and data to the controller's handleStageSocketEvent
 * inside a new coroutine; eventId is dropped.
 */
package io.evbenor.core.controllers.stage

import io.evbenor.core.socket.socketservice.SocketServiceEventListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class StageSocketEventListener(private val scope: CoroutineScope, private val controller: StageSocketServiceController) : SocketServiceEventListener {
    override fun onEvent(eventType: Int, eventId: String?, eventData: ByteArray?) {
        // onEvent returns without waiting for handling, so the scope's dispatcher decides when
        // each event runs.
        scope.launch {
            controller.handleStageSocketEvent(eventType, eventData)
        }
    }
}
