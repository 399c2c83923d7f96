package io.evbenor.core.feat

import io.evbenor.core.controllers.DyteRecordingState
import io.evbenor.core.controllers.IControllerContainer

/**
 * Defines all the actions that can be performed for the meeting recording.
 */
class DyteRecording(
    private val controllerContainer: IControllerContainer
) {

    /**
     * Read from the controller on every access, never cached here.
     */
    val recordingState: DyteRecordingState
        get() = controllerContainer.recordingController.state

    fun toMap(): Map<String, Any> {
        val map = hashMapOf<String, Any>()
        // The state is stored as the DyteRecordingState object itself, not converted to a map or
        // string.
        map["recordingState"] = recordingState
        return map
    }

    /**
     * Starts the meeting recording; returns at once, recordingState follows.
     */
    fun start() {
        controllerContainer.recordingController.start()
    }

    /**
     * Stop the meeting recording.
     */
    fun stop() {
        controllerContainer.recordingController.stop()
    }
}
