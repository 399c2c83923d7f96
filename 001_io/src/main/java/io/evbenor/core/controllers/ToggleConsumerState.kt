/*
 * Pauses or resumes a consumer to match the producer state in a toggle broadcast, then tells
 * hiveUtils about the change by consumer id.
 */
package io.evbenor.core.controllers

import io.evbenor.media.hive.HiveConsumer
import media.edge.PeerProducerToggleBroadcastResponse

/**
 * Toggle consumer state for pausing and resuming the consumer
 */
private suspend fun HiveController.toggleConsumerState(
    response: PeerProducerToggleBroadcastResponse,
    consumer: HiveConsumer,
) {
    // producer_state must be present, or the !! throws before the consumer is touched.
    if (response.producer_state!!.pause) {
        consumer.pause()
        hiveUtils.handlePauseConsumer(consumer.id)
    } else {
        consumer.resume()
        hiveUtils.handleResumeConsumer(consumer.id)
    }
}
