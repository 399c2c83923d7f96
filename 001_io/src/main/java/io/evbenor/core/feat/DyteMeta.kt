package io.evbenor.core.feat

import io.evbenor.core.controllers.Controller
import io.evbenor.core.models.DyteMeetingType

/**
 * Read-only view over the meta controller; every getter reads the controller on each access, so
 * values are never cached here.
 */
class DyteMeta(private val controller: Controller) {
    /**
     * Name of the room joined
     */
    val roomName: String
        get() {
            return controller.metaController.roomName
        }

    /**
     * Title of the meeting joined
     */
    val meetingTitle: String
        get() {
            return controller.metaController.meetingTitle
        }

    /**
     * Time stamp when the meeting was started
     */
    val meetingStartedTimestamp: String
        get() {
            return controller.metaController.meetingStatedTimestamp
        }

    /**
     * Time stamp when the meeting was started in epox format
     */
    val meetingStartedTimeInEpox: Long
        get() {
            // Raw epoch value of the start time, kept beside the string timestamp above.
            return controller.metaController.meetingStatedTime
        }

    /**
     * Get the meeting type
     */
    val meetingType: DyteMeetingType
        get() {
            return controller.metaController.meetingType
        }

    /**
     * Omits the epoch start time and stores the meeting type as its enum name.
     */
    fun toMap(): Map<String, Any> {
        return hashMapOf(
            "roomName" to roomName,
            "meetingTitle" to meetingTitle,
            "meetingStartedTimestamp" to meetingStartedTimestamp,
            "meetingType" to meetingType.name
        )
    }
}
