/*
 * Encodes the toggle request and sends it as the same TOGGLE_CONSUMER event the pause function
 * uses, so only the request's contents differ.
 */
package io.evbenor.core.media

import io.evbenor.core.socket.socketservice.SocketServiceUtils
import media.edge.ConsumerToggleRequest

internal suspend fun DyteHive.sendResumeConsumerRequest(
    req: ConsumerToggleRequest
) {
    this._socket.send(
        SocketServiceUtils.MediaEvent.TOGGLE_CONSUMER.id,
        ConsumerToggleRequest.ADAPTER.encode(req)
    )
}
