package io.evbenor.core.media

/**
 * Runs when the user disconnects, so the screen share stops with the session.
 */
internal fun DyteHive.disableScreenShareOnDisconnect() {
    // As the user disconnects, stop the screen share
    disableScreenShare()
}
