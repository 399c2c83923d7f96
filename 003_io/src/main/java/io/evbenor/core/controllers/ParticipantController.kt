package io.evbenor.core.controllers

import io.evbenor.core.models.DyteMeetingParticipant
import io.evbenor.core.models.DyteParticipant
import io.evbenor.core.models.DyteRoomParticipants
import io.evbenor.core.models.ParticipantFlags
import io.evbenor.core.socket.events.OutboundMeetingEventType
import io.evbenor.core.socket.events.payloadmodel.inbound.WebSocketConsumerClosedModel
import io.evbenor.core.socket.events.payloadmodel.inbound.WebSocketConsumerResumedModel
import io.evbenor.core.socket.events.payloadmodel.inbound.WebSocketGetPageModel
import io.evbenor.core.socket.events.payloadmodel.inbound.WebSocketMeetingPeerUser
import io.evbenor.core.socket.events.payloadmodel.inbound.WebSocketPeerLeftModel
import io.evbenor.core.socket.events.payloadmodel.inbound.WebSocketPeerMuteModel
import io.evbenor.core.socket.events.payloadmodel.inbound.WebSocketPeerPinnedModel
import io.evbenor.core.socket.events.payloadmodel.inbound.WebSocketProducerClosedModel
import io.evbenor.core.socket.events.payloadmodel.inbound.WebSocketProducerConnectModel
import io.evbenor.core.socket.events.payloadmodel.inbound.WebSocketSelectedPeersModel
import io.evbenor.core.socket.events.payloadmodel.inbound.WebSocketWaitlistPeerAccepted
import io.evbenor.core.socket.events.payloadmodel.inbound.WebSocketWaitlistPeerAdded
import io.evbenor.core.socket.events.payloadmodel.inbound.WebSocketWaitlistPeerClosed
import io.evbenor.core.socket.events.payloadmodel.inbound.WebSocketWaitlistPeerRejected
import io.evbenor.core.socket.events.payloadmodel.outbound.WebSocketRoomStateModel
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

internal class ParticipantController(
    controllerContainer: IControllerContainer
) : BaseController(controllerContainer), IParticipantController {

    private val waitlistedParticipants = mutableListOf<DyteMeetingParticipant>()
    private val joinedParticipants = mutableListOf<DyteMeetingParticipant>()
    private val activeParticipants = mutableListOf<DyteMeetingParticipant>()
    private var pinnedParticipant: DyteMeetingParticipant? = null
    private val screenshareParticipants = mutableListOf<DyteMeetingParticipant>()
    private val hiddenParticipants = mutableListOf<DyteMeetingParticipant>()
    override val meetingRoomParticipants = DyteRoomParticipants(
        waitlistedParticipants,
        joinedParticipants,
        activeParticipants,
        screenshareParticipants,
        controllerContainer
    )
    override var pageNumber: Int = 0
        private set
    private var maxVideoCount: Int = 6
    private var viewMode: PageViewMode = PageViewMode.GRID

    override fun getViewMode(): PageViewMode = viewMode

    override fun setViewMode(pageViewMode: PageViewMode) {
        viewMode = pageViewMode
        // Switching mode immediately triggers a synchronous page request, so this blocks on the
        // socket and can throw like setPage.
        when (viewMode) {
            PageViewMode.GRID -> setPage(0)
            PageViewMode.PAGINATED -> setPage(1)
            else -> {}
        }
    }

    override fun init() {
        // This replaces the default of 6 with the preset value; paging math and
        // shouldShowPaginator both read it, so init must run before them.
        maxVideoCount = controllerContainer.presetController.getMaxVideoCount()
    }

    override fun onPeerJoined(meetingPeerUser: WebSocketMeetingPeerUser) {
        val participant = getDyteParticipant(meetingPeerUser)
        // Hidden participants are kept apart from joinedParticipants and produce no join event, so
        // they never show up in lists or pages.
        if (participant.flags.hiddenParticipant) {
            hiddenParticipants.add(participant)
        } else {
            // The permission check runs before the add, so when the list is hidden the participant
            // is not stored and the exception reaches the caller.
            controllerContainer.presetController.getPermission().permissions?.let { permissions ->
                if (permissions.showParticipantList == false) {
                    throw UnsupportedOperationException("not allowed to view participant list")
                }
            }
            joinedParticipants.add(participant)
            controllerContainer.eventController.triggerEvent(DyteEventType.OnPeerJoin(participant))
        }
    }

    override fun muteAll() {
    }

    override fun onPeerLeft(webSocketPeerLeftModel: WebSocketPeerLeftModel) {
        var isHiddentParticipantLeft = false
        // Joined participants are searched first; a miss is treated as a hidden participant
        // leaving, even when neither list holds the id.
        var peerToRemove = joinedParticipants.find { it.id == webSocketPeerLeftModel.peerId }
        if (peerToRemove == null) {
            peerToRemove = hiddenParticipants.find { it.id == webSocketPeerLeftModel.peerId }
            hiddenParticipants.remove(peerToRemove)
            isHiddentParticipantLeft = true
        }
        // Hidden participants leave without an event, mirroring their silent join.
        if(!isHiddentParticipantLeft) {
            peerToRemove?.let {
                joinedParticipants.remove(it)
                controllerContainer.eventController.triggerEvent(DyteEventType.OnPeerLeft(it))
            }

        }
    }


    override fun onPeerAudioMuted(webSocketPeerMuteModel: WebSocketPeerMuteModel) {
        joinedParticipants.find { it.id == webSocketPeerMuteModel.peerId }?.let {
            it.audioEnabled = false
            controllerContainer.eventController.triggerEvent(DyteEventType.OnPeerAudioUpdate(it))
        }
    }

    override fun onPeerAudioUnmuted(webSocketPeerMuteModel: WebSocketPeerMuteModel) {
        joinedParticipants.find { it.id == webSocketPeerMuteModel.peerId }?.let {
            it.audioEnabled = true
            controllerContainer.eventController.triggerEvent(DyteEventType.OnPeerAudioUpdate(it))
        }
    }

    override fun onPeerPinned(webSocketPeerPinnedModel: WebSocketPeerPinnedModel) {
        joinedParticipants.find { it.id == webSocketPeerPinnedModel.peerId }?.let {
            pinnedParticipant = it
            controllerContainer.eventController.triggerEvent(DyteEventType.OnPeerPinned(it))
        }
    }

    override fun onPeerUnpinned() {
        pinnedParticipant = null
        controllerContainer.eventController.triggerEvent(DyteEventType.OnPeerUnpinned)
    }

    override fun onPeerVideoUnMuted(webSocketProducerConnectModel: WebSocketProducerConnectModel) {}

    override fun onPeerVideoMuted(webSocketProducerClosedModel: WebSocketProducerClosedModel) {}

    override fun onWaitlistPeerAdded(webSocketWaitlistPeerAdded: WebSocketWaitlistPeerAdded) {}

    override fun onWaitlistPeerAccepted(webSocketWaitlistPeerAccepted: WebSocketWaitlistPeerAccepted) {}

    override fun onWaitlistPeerRejected(webSocketWaitlistPeerRejected: WebSocketWaitlistPeerRejected) {}

    override fun onWaitlistPeerClosed(webSocketWaitlistPeerClosed: WebSocketWaitlistPeerClosed) {}

    override fun onParticipantVideoMuted(webSocketConsumerClosedModel: WebSocketConsumerClosedModel) {

        val consumerType =
            controllerContainer.platformUtilsProvider.mediaSoupUtils.getConsumerType(
                requireNotNull(webSocketConsumerClosedModel.id)
            )
        // Audio consumers are ignored here; only video consumer closes may change videoEnabled.
        if ("audio" == consumerType) return
        webSocketConsumerClosedModel.id?.also {
            val appData = controllerContainer.platformUtilsProvider.mediaSoupUtils.getAppDataFromConsumerId(
                it
            )
            appData?.peerId?.also { peerId ->
                joinedParticipants.find { it.id == peerId }?.also {
                    // Closing a screenshare consumer does not turn off the participant's camera
                    // video flag.
                    if (appData?.screenShare == false) {
                        it.videoEnabled = false
                        controllerContainer.eventController.triggerEvent(
                            DyteEventType.OnPeerVideoUpdate(it)
                        )
                    }
                }
            }
        }
    }

    override fun onParticipantVideoUnmuted(webSocketConsumerClosedModel: WebSocketConsumerResumedModel) {
        webSocketConsumerClosedModel.id?.also {
            controllerContainer.platformUtilsProvider.mediaSoupUtils.getAppDataFromConsumerId(it)?.peerId?.also {
                joinedParticipants.find { participant -> participant.id == it }?.let {
                    it.videoEnabled = true
                    controllerContainer.eventController.triggerEvent(
                        DyteEventType.OnPeerVideoUpdate(it)
                    )
                }
            }
            // The consumer is resumed even when no joined participant matches its peer id.
            controllerContainer.platformUtilsProvider.mediaSoupUtils.resumeConsumer(it)
        }
    }

    override fun onParticipantStreamConnected(participant: DyteMeetingParticipant) {
        controllerContainer.eventController.triggerEvent(
            DyteEventType.OnPeerUpdated(
                participant
            )
        )
    }

    /**
     * Missing id, userId or displayName makes requireNotNull throw IllegalArgumentException; other
     * missing fields get defaults, and a missing clientSpecificId is replaced by a fresh uuid.
     */
    private fun getDyteParticipant(webSocketMeetingPeerUser: WebSocketMeetingPeerUser): DyteMeetingParticipant {
        return DyteParticipant(
            requireNotNull(webSocketMeetingPeerUser.id),
            requireNotNull(webSocketMeetingPeerUser.userId),
            requireNotNull(webSocketMeetingPeerUser.displayName),
            webSocketMeetingPeerUser.picture,
            webSocketMeetingPeerUser.isHost ?: false,
            webSocketMeetingPeerUser.clientSpecificId ?: controllerContainer.platformUtilsProvider.platformUtils.uuid,
            ParticipantFlags(
                webSocketMeetingPeerUser.flags?.recordere ?: false,
                webSocketMeetingPeerUser.flags?.hiddenParticipant ?: false
            ),
            webSocketMeetingPeerUser.audioMuted?.not() ?: false,
            false,
            controllerContainer = controllerContainer
        )
    }

    override fun handleRoomState(webSocketRoomStateModel: WebSocketRoomStateModel) {

        // The whole room state is rejected when the participant list may not be viewed, so no peer
        // from it is added.
        controllerContainer.presetController.getPermission().permissions?.let { permissions ->
            if (permissions.showParticipantList == false) {
                throw UnsupportedOperationException("not allowed to view participant list")
            }
        }
        webSocketRoomStateModel.roomState?.apply {
            // Unlike onPeerJoined, room-state peers are added without the hidden-participant
            // check, so hidden peers land in joinedParticipants here.
            this.peers?.forEach {
                val participant = getDyteParticipant(it)
                joinedParticipants.add(participant)
                controllerContainer.eventController.triggerEvent(
                    DyteEventType.OnPeerJoin(
                        participant
                    )
                )
            }
        }

    }

    override fun onSelectedPeers(webSocketSelectedPeersModel: WebSocketSelectedPeersModel) {
        // Selected-peer updates only rebuild the active list in GRID mode; in PAGINATED mode the
        // active list comes from page loads instead.
        if (viewMode == PageViewMode.GRID) {
            activeParticipants.clear()
            // Self is always put first in the grid, ahead of the selected peers.
            activeParticipants.add(controllerContainer.selfController.getSelf())
            webSocketSelectedPeersModel.peerIds?.forEach { peerId ->
                joinedParticipants.find { participant -> participant.id == peerId }?.let {
                    activeParticipants.add(it)
                }
            }
            controllerContainer.eventController.triggerEvent(
                DyteEventType.OnMeetingPageUpdate(
                    isNextPossible = false,
                    isPreviousPossible = false
                )
            )
        }

    }

    private var isLoadingPage = false
    override fun onPageLoaded(webSocketGetPageModel: WebSocketGetPageModel, newPageNumber: Int) {
        // A response without peerIds leaves activeParticipants and pageNumber as they were and
        // fires no page update; only the loading flag is cleared.
        webSocketGetPageModel.peerIds?.apply {
            activeParticipants.clear()
            webSocketGetPageModel.peerIds?.forEach { peerId ->
                joinedParticipants.find { participant -> participant.id == peerId }?.let {
                    activeParticipants.add(it)
                }
            }
            isLoadingPage = false
            // Example: with 6 videos per page and 13 joined participants, page 2 covers 12, so 13
            // > 12 leaves a next page; on page 3, 13 > 18 is false.
            val isNextPossible = joinedParticipants.size > (newPageNumber * getMaxVideoCountPerPage())
            val isPreviousPossible = newPageNumber > 1
            pageNumber = newPageNumber
            controllerContainer.eventController.triggerEvent(
                DyteEventType.OnMeetingPageUpdate(
                    isNextPossible = isNextPossible,
                    isPreviousPossible = isPreviousPossible
                )
            )
        } ?: run {
            isLoadingPage = false
            return
        }
    }

    /**
     * Paging is offered only once joined participants, self included, exceed one page.
     */
    override fun shouldShowPaginator(): Boolean = joinedParticipants.size > maxVideoCount

    override fun getMaxVideoCountPerPage(): Int = maxVideoCount

    override fun onPeerScreenShareStarted(participant: DyteMeetingParticipant) {
        screenshareParticipants.add(participant)
        controllerContainer.eventController.triggerEvent(DyteEventType.OnPeerScreenShareUpdate)
    }

    override fun onPeerScreenSharedEnded(participant: DyteMeetingParticipant) {
        screenshareParticipants.remove(participant)
        controllerContainer.eventController.triggerEvent(DyteEventType.OnPeerScreenShareUpdate)
    }

    /**
     * Negative pages are rejected, but 0 is accepted because GRID mode requests page 0 while
     * PAGINATED starts at 1.
     */
    override fun setPage(newPageNumber: Int) {
        if (newPageNumber < 0) throw IllegalArgumentException("page number cant be less than 0")
        isLoadingPage = true
        // This call blocks until the socket answers, so the page is loaded and the event fired
        // before setPage returns.
        val prevPageResponse = controllerContainer.socketController.sendMessageSync(
            OutboundMeetingEventType.GET_PAGE,
            JsonObject(hashMapOf("pageNum" to JsonPrimitive(newPageNumber)))
        )
        val pageModel =
            controllerContainer.socketMessageResponseParser.parseResponse(prevPageResponse)
                .payload as WebSocketGetPageModel
        onPageLoaded(pageModel, newPageNumber)
    }

    override fun onSelfJoined() {
        // Self joins the joined list so page counts include it, and has no join event.
        joinedParticipants.add(controllerContainer.selfController.getSelf())
    }
}
