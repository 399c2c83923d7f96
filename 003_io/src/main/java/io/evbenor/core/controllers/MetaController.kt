package io.evbenor.core.controllers

import io.evbenor.core.models.DyteMeetingType
import io.evbenor.core.network.info.ParticipantInfo
import kotlinx.datetime.Instant

class MetaController(
        private val meetingInfo: MeetingInfo,
        controllerContainer: IControllerContainer
) : BaseController(controllerContainer), IMetaController {

    private lateinit var meetingUserPeerId: String
    private lateinit var participantInfo: ParticipantInfo

    override fun init() {
        // A fresh UUID per init, so the peer id changes whenever the controller is re-initialised.
        meetingUserPeerId = controllerContainer.platformUtilsProvider.platformUtils.uuid

        // The token decoding to a meeting id is what marks the meeting as v2; a null result marks
        // it as not v2.
        meetingInfo.meetingId = controllerContainer.platformUtilsProvider.platformUtils.decodeAuthToken(meetingInfo.authToken)
        meetingInfo.isV2Meeting = meetingInfo.meetingId != null
    }

    /**
     * Getters reading participantInfo throw until setParticipantInfo has been called.
     */
    override val displayName get() = participantInfo.name

    override val roomName get() = meetingInfo.getRoomName()

    override val authToken get() = meetingInfo.authToken

    override val baseUrl get() = meetingInfo.getBaseUrl()

    /**
     * The base URL carries the API version as its last path segment (/v1, /v2).
     */
    override val baseUrlWithoutVersion get() = baseUrl.replace(Regex("/v\\d+/?$"), "")

    override val peerId get() = meetingUserPeerId

    override val orgId get() = participantInfo.organizationId

    /**
     * A missing title and start time come back as empty strings, not null.
     */
    override var meetingTitle: String
        get() = meetingInfo.meetingTitle ?: ""
        set(title) {
            meetingInfo.meetingTitle = title
        }

    override val meetingStatedTimestamp get() = meetingInfo.meetingStartedAt ?: ""

    override var meetingStatedTime: Long = 0L

    /**
     * The timestamp is ISO-8601; its epoch milliseconds go to meetingStatedTime.
     */
    override fun setMeetingStartedTimestamp(timestamp: String) {
        meetingInfo.meetingStartedAt = timestamp
        meetingStatedTime = Instant.parse(timestamp).toEpochMilliseconds()
    }

    /**
     * Same value as roomName, so it may be the roomName or "no-name" rather than a real meeting
     * id.
     */
    override val meetingId get() = meetingInfo.getRoomName()

    override val meetingConfig get() = meetingInfo.config

    override val isV2AuthToken get() = meetingInfo.isV2Meeting

    override var roomUuid: String = ""

    override var isHive: Boolean = false

    override fun setParticipantInfo(participantInfo: ParticipantInfo) {
        this.participantInfo = participantInfo
    }

    /**
     * Exact, case-sensitive match on the preset's viewType.
     */
    override val isWebinar get() = participantInfo.presetInfo.viewType == "WEBINAR"

    override val isGroupCall get() = participantInfo.presetInfo.viewType == "GROUP_CALL"

    override val isAudioEnabled get() = meetingInfo.config.enableAudio

    override val isVideoEnabled get() = meetingInfo.config.enableVideo

    override val meetingType get() = DyteMeetingType.fromViewTypeString(participantInfo.presetInfo.viewType)
}
