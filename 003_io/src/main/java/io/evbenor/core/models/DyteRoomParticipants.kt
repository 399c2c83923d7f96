package io.evbenor.core.models

import io.evbenor.core.controllers.GridInfo
import io.evbenor.core.controllers.IControllerContainer
import io.evbenor.core.feat.DyteMeetingParticipant
import io.evbenor.core.feat.DyteWaitlistedParticipant

/**
 * Class for organizing the current participants of the meeting.
 */
data class DyteRoomParticipants(
    /**
     * Participants who have been added to the waitlist for the meeting.
     */
    val waitlisted: List<DyteWaitlistedParticipant>,

    /**
     * Participants who have joined the meeting.
     */
    val joined: List<DyteJoinedMeetingParticipant>,

    /**
     * List of all participants who are currently active in the meeting.
     */
    val active: List<DyteJoinedMeetingParticipant>,

    /**
     * List of participants who are sharing their screen.
     */
    val screenshares: List<DyteScreenShareMeetingParticipant>,

    private val controllerContainer: IControllerContainer
) {
    /**
     * The pinned participant.
     */
    val pinned: DyteJoinedMeetingParticipant?
        get() = controllerContainer.participantController.pinnedParticipant

    /**
     * The active speaker of the meeting.
     */
    val activeSpeaker: DyteJoinedMeetingParticipant?
        get() = controllerContainer.participantController.activeSpeaker

    /**
     * Grid info such as current page, number of pages, participants on current page etc.
     */
    val gridInfo: GridInfo
        get() = controllerContainer.participantController.gridInfo

    /**
     * Only the four participant lists go into the map; pinned, activeSpeaker and gridInfo are left
     * out.
     */
    fun toMap(): Map<String, Any?> {
        val map = hashMapOf<String, Any?>()
        map["waitlisted"] = listDyteMeetingParticipantToMap(waitlisted)
        map["joined"] = listDyteMeetingParticipantToMap(joined)
        map["active"] = listDyteMeetingParticipantToMap(active)
        map["screenshares"] = listDyteMeetingParticipantToMap(screenshares)
        return map
    }

    /**
     * Each participant is converted with its own toMap, so an empty list yields an empty list
     * rather than a missing key.
     */
    private fun listDyteMeetingParticipantToMap(participants: List<DyteMeetingParticipant>): List<Map<String, Any?>> {
        return participants.map { it.toMap() }
    }

    /**
     * Sets the page.
     *
     * @param pageNumber Page number.
     */
    suspend fun setPage(pageNumber: Int) {
        // No range check happens here; the participant controller decides what an out-of-range
        // page number does.
        controllerContainer.participantController.setPage(pageNumber)
    }

    /**
     * The current page number.
     */
    @Deprecated("use gridInfo")
    val currentPageNumber: Int
        get() = controllerContainer.participantController.currentPageNumber

    /**
     * Determines if it is possible to switch to the next page.
     */
    @Deprecated(
        "use gridInfo",
        replaceWith = ReplaceWith(expression = "gridInfo.isNextPagePossible")
    )
    /**
     * The ReplaceWith above points to isNextPagePossible, which is also what this returns,
     * so an IDE quick-fix keeps the behaviour.
     */
    fun canGoNextPage(): Boolean {
        // Every call reads gridInfo again from the controller, so two calls may disagree if the
        // grid changes in between.
        return gridInfo.isNextPagePossible
    }

    /**
     * Determines if it is possible to switch to the prev page.
     */
    @Deprecated(
        "use gridInfo",
        replaceWith = ReplaceWith(expression = "gridInfo.isPreviousPagePossible")
    )
    fun canGoPreviousPage(): Boolean {
        return gridInfo.isPreviousPagePossible
    }

    /**
     * The page count
     */
    @Deprecated("use gridInfo", replaceWith = ReplaceWith(expression = "gridInfo.pageCount"))
    val pageCount: Int
        get() = gridInfo.pageCount

    /**
     * Disables the audio for all the participants in the meeting.
     */
    suspend fun disableAllAudio() {
        // Passes true to muteAllAudio, unlike muteAllVideo, which takes no argument.
        return controllerContainer.hostController.muteAllAudio(true)
    }

    /**
     * Disables the video for all the participants in the meeting.
     */
    suspend fun disableAllVideo() {
        return controllerContainer.hostController.muteAllVideo()
    }

    /**
     * Accepts all the waitlist requests.
     */
    suspend fun acceptAllWaitingRequests() {
        controllerContainer.waitlistController.acceptAllWaitingRequests()
    }

    /**
     * Removes all the participants from the meeting.
     */
    suspend fun kickAll() {
         controllerContainer.hostController.kickAll()
    }
}
