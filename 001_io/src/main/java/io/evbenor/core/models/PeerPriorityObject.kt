/*
 * Pairs a peer id with the priority it was added at.
 */
package io.evbenor.core.models

data class PeerPriorityObject(
    val peerId: String,
    val priority: Int
)
