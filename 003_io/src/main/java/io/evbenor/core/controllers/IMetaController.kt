/*
 * Holds meeting and session metadata that is read through properties. The meeting title and start
 * timestamp are assigned only through explicit setters.
 */
package io.evbenor.core.controllers

import io.evbenor.core.network.info.ParticipantInfo

internal interface IMetaController {
    val peerId: String
    val baseUrl: String
    val displayName: String
    val roomName: String
    val authToken: String
    val orgId: String
    fun setMeetingTitle(title: String)
    /**
     * The timestamp is kept as a String, and no parsing appears in this interface.
     */
    fun setMeetingStartedTimestamp(timestamp: String)
    val meetingTitle: String
    val meetingStatedTimestamp: String
    val roomType: String
    val meetingId: String
    val isWebinar: Boolean
    val isGroupCall: Boolean

    // Self states.
    val isAudioEnabled: Boolean
    val isVideoEnabled: Boolean
    /**
     * Participant info is supplied from outside rather than fetched by this controller.
     */
    fun setParticipantInfo(participantInfo: ParticipantInfo)

    fun isV2AuthToken(): Boolean
}
