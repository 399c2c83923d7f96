/*
 * Guards a single subscriber slot: subscribe succeeds only while the slot is empty, and
 * unsubscribe empties it only for the subscriber that holds it.
 */
package io.evbenor.core.waitingroom

/**
 * Holds the one subscriber told of the local user's waiting-room outcome; a subclass binds it to
 * its socket's accepted and rejected events.
 */
internal abstract class WaitlistSubscription {
    protected var subscriber: WaitlistSubscriber? = null

    /** False when another subscriber already holds the subscription. */
    open fun subscribe(subscriber: WaitlistSubscriber): Boolean {
        if (this.subscriber != null) return false
        this.subscriber = subscriber
        return true
    }

    open fun unsubscribe(subscriber: WaitlistSubscriber): Boolean {
        // The comparison uses equals, so a different subscriber leaves the slot held and gets
        // false back.
        if (this.subscriber != subscriber) return false
        this.subscriber = null
        return true
    }

    interface WaitlistSubscriber {
        fun onWaitingRequestAccepted()
        fun onWaitingRequestRejected()
    }
}
