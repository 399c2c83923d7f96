/*
 * Exposes meeting metadata that is read from the meta controller on every call, with nothing
 * cached here.
 */
package io.evbenor.core.models

import io.evbenor.core.controllers.IControllerContainer

class DyteMeta(
    private val controllerContainer: IControllerContainer
) {
    fun getRoomName(): String = controllerContainer.metaController.getRoomName()

    fun getMeetingTitle(): String = controllerContainer.metaController.getMeetingTitle()

    /**
     * Calls the controller's getMeetingStatedTimestamp and returns its string unparsed.
     */
    fun getMeetingStartedTimestamp(): String = controllerContainer.metaController.getMeetingStatedTimestamp()

    fun getRoomType(): String = controllerContainer.metaController.getRoomType()

    /**
     * Each getter runs again, so the map shows the controller's values at the time of the call.
     */
    fun toMap(): Map<String, Any?> {
        val map = HashMap<String, Any?>()
        map["roomName"] = getRoomName()
        map["meetingTitle"] = getMeetingTitle()
        map["meetingStartedTimestamp"] = getMeetingStartedTimestamp()
        map["roomType"] = getRoomType()
        return map
    }
}
