/*
 * Camera lifecycle callbacks, each with an empty default so listeners override only what they
 * need.
 */
package io.evbenor.core.listeners

interface DyteCameraEventsListener {
    fun onCameraDisconnected() {}
    fun onCameraError(message: String?) {}
    fun onCameraFreezed(message: String?) {}
    fun onCameraOpening(message: String?) {}
    fun onFirstFrameAvailable() {}
}
