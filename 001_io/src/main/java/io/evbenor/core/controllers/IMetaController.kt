/*
 * Declares read access to the session's identity, endpoints and meeting settings, plus a few
 * mutable fields. meetingTitle, meetingStatedTime, roomUuid and isHive are var, so any holder of
 * this interface can change them. meetingStatedTimestamp, by contrast, is only set through
 * setMeetingStartedTimestamp, which takes a String while meetingStatedTime is a Long.
 */
package io.evbenor.core.controllers

import io.evbenor.core.models.DyteMeetingType
import io.evbenor.core.network.info.ParticipantInfo

interface IMetaController {

    val peerId: String

    val baseUrl: String

    val baseUrlWithoutVersion: String

    val displayName: String

    val roomName: String

    val authToken: String

    val orgId: String

    var meetingTitle: String

    fun setMeetingStartedTimestamp(timestamp: String)

    val meetingStatedTimestamp: String

    var meetingStatedTime: Long

    val meetingId: String

    val meetingConfig: MeetingConfig

    val isWebinar: Boolean

    val isGroupCall: Boolean


    val isAudioEnabled: Boolean

    val isVideoEnabled: Boolean

    fun setParticipantInfo(participantInfo: ParticipantInfo)

    val isV2AuthToken :Boolean

    var roomUuid: String

    var isHive: Boolean

    val meetingType: DyteMeetingType



}
