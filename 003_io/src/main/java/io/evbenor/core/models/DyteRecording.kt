package io.evbenor.core.models

import io.evbenor.core.controllers.DyteRecordingState
import io.evbenor.core.controllers.IControllerContainer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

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
     * Starts the meeting recording.
     */
    fun start(): DyteActionResult {
        // Blocks the calling thread until the controller finishes, so calling this from a
        // coroutine on a limited dispatcher can stall it.
        return runBlocking(Dispatchers.Default) {
            return@runBlocking controllerContainer.recordingController.`start`()
        }
    }

    /**
     * Stop the meeting recording.
     */
    fun stop(): DyteActionResult {
        return runBlocking(Dispatchers.Default) {
            return@runBlocking controllerContainer.recordingController.`stop`()
        }
    }
}
