/*
 * Holds a meeting's token and config plus details filled in later, defaulting to the production
 * base URL and the group-call view type.
 */
package io.evbenor.core.controllers

data class MeetingInfo (
        val authToken: String,
        val config: MeetingConfig
) {
    internal var meetingId: String? = null
    internal var roomName: String? = null
    internal var isV2Meeting = false
    internal var viewType: String = "GROUP_CALL"
    internal var meetingTitle: String? = null
    internal var meetingStartedAt: String? = null
    internal var baseUrl = BASE_URL_PROD

    companion object {
        val BASE_URL_PROD = "https://api.cluster.meetingsvc.example"
        val BASE_URL_TEST = "https://api.staging.meetingsvc.example"

    }

    fun getBaseUrl() = baseUrl

    /**
     * Falls back from meetingId to roomName, then to the literal no-name.
     */
    fun getRoomName() = meetingId ?: roomName ?: "no-name"
}
