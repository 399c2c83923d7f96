/*
 * Handles the host's decision on this participant's waiting-room request. Each callback records
 * the new WaitListStatus on the self participant, emits the matching internal events, and then
 * unsubscribes itself from the controller's waitlist subscription.
 */
package io.evbenor.core.waitingroom.hive

import io.evbenor.core.events.EventEmitter
import io.evbenor.core.events.InternalEvents
import io.evbenor.core.models.DyteSelfParticipant
import io.evbenor.core.models.WaitListStatus
import io.evbenor.core.observability.DyteLogger
import io.evbenor.core.waitingroom.WaitlistSubscription

internal class HiveWaitlistSubscriber(
    private val selfParticipant: DyteSelfParticipant,
    private val internalEventsEmitter: EventEmitter<InternalEvents>,
    private val controller: HiveWaitlistController,
) : WaitlistSubscription.WaitlistSubscriber {

    override fun onWaitingRequestAccepted() {
        DyteLogger.info("WaitlistController::onWaitingRequestAccepted::")
        // The status is set before the events are emitted, so listeners that read it see the new
        // value.
        selfParticipant._waitListStatus = WaitListStatus.ACCEPTED
        internalEventsEmitter.emitEvent { it.onWaitingRequestAccepted() }
        // Only acceptance triggers a permissions refresh.
        internalEventsEmitter.emitEvent { it.onUpdateAllPermissions() }
        // Unsubscribing comes last, after every event has been emitted.
        controller.waitlistSubscription.unsubscribe(this)
    }

    override fun onWaitingRequestRejected() {
        DyteLogger.info("WaitlistController::onWaitingRequestRejected::")
        selfParticipant._waitListStatus = WaitListStatus.REJECTED
        internalEventsEmitter.emitEvent { it.onWaitingRequestRejected() }
        controller.waitlistSubscription.unsubscribe(this)
    }
}
