/*
 * Poll callbacks with empty defaults, so implementers override only what they need.
 */
package io.evbenor.core.listeners

import io.evbenor.core.feat.DytePollMessage

interface DytePollEventsListener {
    fun onPollUpdates(pollMessages: List<DytePollMessage>) {}
    fun onNewPoll(poll: DytePollMessage) {}
}
