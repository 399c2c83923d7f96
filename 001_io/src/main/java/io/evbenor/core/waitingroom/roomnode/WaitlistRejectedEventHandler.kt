/*
 * A stateless function object that, applied to a listener, calls its onWaitingRequestRejected and
 * nothing else.
 */
package io.evbenor.core.waitingroom.roomnode

import io.evbenor.core.events.InternalEvents

/**
 * Tells each internal listener that the host turned self away.
 */
internal object WaitlistRejectedEventHandler : (InternalEvents) -> Unit {
    override fun invoke(invoke: InternalEvents) {
        invoke.onWaitingRequestRejected()
    }
}
