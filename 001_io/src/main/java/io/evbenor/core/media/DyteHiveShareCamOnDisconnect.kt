package io.evbenor.core.media

/**
 * Runs when the user disconnects, so the camera stops with the session.
 */
internal fun DyteHive.disableCamOnDisconnect() {
    // As the user disconnects, stop the camera
    disableCam()
}
