/*
 * A stateless function object that, applied to a listener, only calls onUpdateAllPermissions; it
 * does not report the admission itself.
 */
package io.evbenor.core.waitingroom.roomnode

import io.evbenor.core.events.InternalEvents

/**
 * After admission, asks each internal listener to refresh the permissions that depended on waiting.
 */
internal object WaitlistAcceptedNotifier : (InternalEvents) -> Unit {
    override fun invoke(invoke: InternalEvents) {
        invoke.onUpdateAllPermissions()
    }
}
