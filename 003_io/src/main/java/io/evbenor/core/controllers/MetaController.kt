package io.evbenor.core.controllers

import io.evbenor.core.models.DyteMeta
import io.evbenor.core.network.info.ParticipantInfo

internal class MetaController(
        private val meetingInfo: MeetingInfo,
        controllerContainer: IControllerContainer
) : BaseController(controllerContainer), IMetaController {

    private lateinit var meetingUserPeerId: String
    private lateinit var participantInfo: ParticipantInfo
    private lateinit var dyteMeta: DyteMeta

    override fun init() {
        // A fresh UUID per init, so the peer id changes whenever the controller is re-initialised.
        meetingUserPeerId = controllerContainer.platformUtilsProvider.platformUtils.uuid
        dyteMeta = DyteMeta(controllerContainer)

        // The token decoding to a meeting id is what marks the meeting as v2; a null result marks
        // it as not v2.
        meetingInfo.meetingId = controllerContainer.platformUtilsProvider.platformUtils.decodeAuthToken(meetingInfo.authToken)
        meetingInfo.isV2Meeting = meetingInfo.meetingId != null
    }

    /**
     * Getters reading participantInfo throw until setParticipantInfo has been called.
     */
    override fun getDisplayName() = participantInfo.name

    override fun getRoomName() = meetingInfo.getRoomName()

    override fun getAuthToken() = meetingInfo.authToken

    override fun getBaseUrl() = meetingInfo.getBaseUrl()

    override fun getPeerId() = meetingUserPeerId

    override fun getOrgId() = participantInfo.organizationId

    /**
     * Missing title and start time come back as empty strings, not null.
     */
    override fun getMeetingTitle() = meetingInfo.meetingTitle ?: ""

    override fun getMeetingStatedTimestamp() = meetingInfo.meetingStartedAt ?: ""

    override fun getRoomType() = participantInfo.presetInfo.viewType

    override fun setMeetingTitle(title: String) {
        meetingInfo.meetingTitle = title
    }

    override fun setMeetingStartedTimestamp(timestamp: String) {
        meetingInfo.meetingStartedAt = timestamp
    }

    /**
     * Same value as getRoomName, so it may be the roomName or "no-name" rather than a real meeting
     * id.
     */
    override fun getMeetingId(): String {
        return meetingInfo.getRoomName()
    }

    override fun isV2AuthToken(): Boolean {
        return meetingInfo.isV2Meeting
    }

    override fun setParticipantInfo(participantInfo: ParticipantInfo) {
        this.participantInfo = participantInfo
    }

    /**
     * Exact, case-sensitive match on the preset's viewType.
     */
    override fun isWebinar() = participantInfo.presetInfo.viewType == "WEBINAR"

    override fun isGroupCall() = participantInfo.presetInfo.viewType == "GROUP_CALL"

    override fun isAudioEnabled() = meetingInfo.config.enableAudio

    override fun isVideoEnabled() = meetingInfo.config.enableVideo
}
