/*
 * A stateless function object that, applied to a listener, calls its onWaitingRequestAccepted and
 * nothing else.
 */
package io.evbenor.core.waitingroom.roomnode

import io.evbenor.core.events.InternalEvents

/**
 * Tells each internal listener that the host admitted self.
 */
internal object WaitlistAcceptedEventHandler : (InternalEvents) -> Unit {
    override fun invoke(invoke: InternalEvents) {
        invoke.onWaitingRequestAccepted()
    }
}
