/*
 * Encodes the given consumer toggle request and sends it over the hive socket as a TOGGLE_CONSUMER
 * media event.
 */
package io.evbenor.core.media

import io.evbenor.core.socket.socketservice.SocketServiceUtils
import media.edge.ConsumerToggleRequest

internal suspend fun DyteHive.sendPauseConsumerRequest(
    req: ConsumerToggleRequest
) {
    this._socket.send(
        SocketServiceUtils.MediaEvent.TOGGLE_CONSUMER.id,
        ConsumerToggleRequest.ADAPTER.encode(req)
    )
}
