package io.evbenor.core.media

/**
 * Runs when the user disconnects, so the microphone stops with the session.
 */
internal fun DyteHive.disableMicOnDisconnect() {
    // As the user disconnects, stop the microphone
    disableMic()
}
