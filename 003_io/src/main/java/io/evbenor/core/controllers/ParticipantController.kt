/*
 * Keeps the meeting's participant lists in step with room-node socket pushes and page requests.
 * init registers one handler per inbound event type. Each handler casts its payload, updates the
 * joined or hidden peers, the pin, the active speaker or a peer's audio and video flags, then
 * fires a matching event through the event controller. activeParticipants, the visible grid set,
 * is rebuilt by setActive from selected-peer, priority and hive updates, or by onPageLoaded after
 * setPage fetches a page. Pushes reach this controller only after init has registered the
 * handlers.
 */
package io.evbenor.core.controllers

import io.evbenor.core.VideoView
import io.evbenor.core.feat.DyteMeetingParticipant
import io.evbenor.core.feat.ParticipantFlags
import io.evbenor.core.models.DyteJoinedMeetingParticipant
import io.evbenor.core.models.DyteRoomParticipants
import io.evbenor.core.models.DyteScreenShareMeetingParticipant
import io.evbenor.core.models.PeerPriorityObject
import io.evbenor.core.socket.SocketMessageEventListener
import io.evbenor.core.socket.events.InboundMeetingEventType
import io.evbenor.core.socket.events.InboundMeetingEventType.*
import io.evbenor.core.socket.events.OutboundMeetingEventType
import io.evbenor.core.socket.events.payloadmodel.BasePayloadModel
import io.evbenor.core.socket.events.payloadmodel.InboundMeetingEvent
import io.evbenor.core.socket.events.payloadmodel.inbound.WebSocketActiveSpeakerModel
import io.evbenor.core.socket.events.payloadmodel.inbound.WebSocketConsumerClosedModel
import io.evbenor.core.socket.events.payloadmodel.inbound.WebSocketConsumerResumedModel
import io.evbenor.core.socket.events.payloadmodel.inbound.WebSocketGetPageModel
import io.evbenor.core.socket.events.payloadmodel.inbound.WebSocketMeetingPeerUser
import io.evbenor.core.socket.events.payloadmodel.inbound.WebSocketPeerLeftModel
import io.evbenor.core.socket.events.payloadmodel.inbound.WebSocketPeerMuteModel
import io.evbenor.core.socket.events.payloadmodel.inbound.WebSocketPeerPinnedModel
import io.evbenor.core.socket.events.payloadmodel.inbound.WebSocketSelectedPeersModel
import io.evbenor.core.socket.events.payloadmodel.outbound.WebSocketJoinRoomModel
import io.evbenor.core.socket.events.payloadmodel.outbound.WebSocketRoomStateModel
import io.evbenor.webrtc.VideoStreamTrack
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

class ParticipantController(
    controllerContainer: IControllerContainer
) : BaseController(controllerContainer), IParticipantController {

    /**
     * Self is added here by onSelfJoined, and peers flagged hidden never enter this list, so every
     * id lookup below skips them.
     */
    private val joinedParticipants = mutableListOf<DyteJoinedMeetingParticipant>()
    /**
     * The visible set: setActive always puts self first, while a page load fills it only with the
     * ids the page response names.
     */
    private val activeParticipants = mutableListOf<DyteJoinedMeetingParticipant>()
    /**
     * Set only when the pushed id matches a joined participant; a pin push with no peer id clears
     * it.
     */
    override var pinnedParticipant: DyteJoinedMeetingParticipant? = null
        private set
    /**
     * Left unchanged when a speaker push names a peer that is not in joinedParticipants.
     */
    override var activeSpeaker: DyteJoinedMeetingParticipant? = null
        private set
    /**
     * Filled and emptied only by the screen-share start and end callbacks.
     */
    private val screenshareParticipants = mutableListOf<DyteScreenShareMeetingParticipant>()
    /**
     * Hidden peers get no join or leave events and are not among the lists handed to
     * meetingRoomParticipants.
     */
    private val hiddenParticipants = mutableListOf<DyteJoinedMeetingParticipant>()
    override val meetingRoomParticipants = DyteRoomParticipants(
        controllerContainer.waitlistController.waitlistedParticipants,
        joinedParticipants,
        activeParticipants,
        screenshareParticipants,
        controllerContainer
    )
    override var currentPageNumber: Int = 0
        private set
    /**
     * Must stay above zero, since gridInfo divides by it to get the page count.
     */
    private var maxVideoCount: Int = 6

    /**
     * Compared as a set, so a new list with the same ids in another order, or with repeats, does
     * not count as a change.
     */
    override var currentActiveGridParticipantsHive: Set<String> = emptySet()

    /**
     * Page 0 is the grid of selected peers; pages from 1 on are loaded on request.
     */
    override val gridInfo: GridInfo
        get() = GridInfo(
            pageCount = (joinedParticipants.size + maxVideoCount - 1) / maxVideoCount,
            currentPageNumber = currentPageNumber,
            isNextPagePossible = joinedParticipants.size > currentPageNumber * maxVideoCount,
            isPreviousPagePossible = currentPageNumber > 0
        )

    /**
     * Builds a new GridInfo on each call. For example, with 13 joined and 6 per page, pageCount is
     * (13+5)/6 = 3. On page 2, isNextPagePossible checks 13 > 12 and is true; on page 3 it checks
     * 13 > 18 and is false.
     */
    override fun getGridPagesInfo(): GridInfo = gridInfo

    /**
     * Each handler casts the payload to the model its event type carries; a null or different
     * payload throws inside the handler and is caught and printed by on.
     */
    override fun init() {
        // This replaces the default of 6 with the preset value; the paging math reads it, so init
        // must run before it.
        maxVideoCount = controllerContainer.presetController.maxVideoCount
        on(WEB_SOCKET_PEER_JOINED) { onPeerJoined(it as WebSocketMeetingPeerUser) }
        on(WEB_SOCKET_PEER_LEFT) { onPeerLeft(it as WebSocketPeerLeftModel) }
        // A mute of the local peer updates self; any other peer id goes to the participant list.
        on(WEB_SOCKET_PEER_MUTED) {
            if ((it as WebSocketPeerMuteModel).peerId == controllerContainer.metaController.peerId) {
                controllerContainer.selfController.onAudioDisabled()
            } else onPeerAudioMuted(it)
        }
        on(WEB_SOCKET_PEER_UNMUTED) {
            if ((it as WebSocketPeerMuteModel).peerId == controllerContainer.metaController.peerId) {
                controllerContainer.selfController.onAudioEnabled()
            } else onPeerAudioUnmuted(it)
        }
        on(WEB_SOCKET_RESUME_CONSUMER) { onPeerVideoUnmuted(it as WebSocketConsumerResumedModel) }
        // Pausing and closing a consumer take the same mute path, while resuming goes through the
        // media layer instead.
        on(WEB_SOCKET_PAUSE_CONSUMER) { onPeerVideoMuted(it as WebSocketConsumerClosedModel) }
        on(WEB_SOCKET_CLOSE_CONSUMER) { onPeerVideoMuted(it as WebSocketConsumerClosedModel) }
        on(WEB_SOCKET_SELECTED_PEERS) { onSelectedPeers(it as WebSocketSelectedPeersModel) }
        // A speaker push with a null peer id is ignored, not treated as no active speaker.
        on(WEB_SOCKET_ACTIVE_SPEAKER) { (it as WebSocketActiveSpeakerModel).peerId?.let(::onActiveSpeaker) }
        on(WEB_SOCKET_NO_ACTIVE_SPEAKER) { onNoActiveSpeaker() }
        // A pin push without a peer id means the pin was removed.
        on(WEB_SOCKET_PEER_PINNED) {
            if ((it as WebSocketPeerPinnedModel).peerId != null) onPeerPinned(it) else onPeerUnpinned()
        }
    }

    /** Room-node pushes reach this controller in arrival order; one that fails to apply is dropped. */
    private fun on(type: InboundMeetingEventType, handle: (BasePayloadModel?) -> Unit) =
        controllerContainer.socketController.addMessageEventListener(type, object : SocketMessageEventListener {
            // The handler lambda is not a suspend function, so each list update runs to its end
            // without suspending partway.
            override suspend fun onMessageEvent(event: InboundMeetingEvent) {
                try {
                    handle(event.payload)
                } catch (e: Exception) {
                    // A failed push is only printed; no event tells the app that it was dropped.
                    e.printStackTrace()
                }
            }
        })

    /**
     * Appends without an id check, so callers that may repeat a peer, as handleRoomJoined does,
     * filter before calling.
     */
    override fun onPeerJoined(meetingPeerUser: WebSocketMeetingPeerUser) {
        // A missing id, userId or display name makes getDyteParticipant throw, and the peer is
        // then added to neither list.
        val participant = getDyteParticipant(meetingPeerUser)
        if (participant.flags.hiddenParticipant) {
            hiddenParticipants.add(participant)
        } else {
            joinedParticipants.add(participant)
            controllerContainer.eventController.triggerEvent(DyteEventType.OnPeerJoin(participant))
        }
    }

    /**
     * Looks in the joined list first, then in the hidden list. Only a joined peer's departure
     * fires an event, and an id found in neither list changes nothing.
     */
    override fun onPeerLeft(webSocketPeerLeftModel: WebSocketPeerLeftModel) {
        var isHiddentParticipantLeft = false
        var peerToRemove = joinedParticipants.find { it.id == webSocketPeerLeftModel.peerId }
        if (peerToRemove == null) {
            peerToRemove = hiddenParticipants.find { it.id == webSocketPeerLeftModel.peerId }
            hiddenParticipants.remove(peerToRemove)
            isHiddentParticipantLeft = true
        }
        if(!isHiddentParticipantLeft) {
            peerToRemove?.let {
                joinedParticipants.remove(it)
                controllerContainer.eventController.triggerEvent(DyteEventType.OnPeerLeft(it))
            }

        }
    }


    /**
     * Only the audio flag changes; an id not in joinedParticipants, hidden peers included, is
     * ignored without an event.
     */
    override fun onPeerAudioMuted(webSocketPeerMuteModel: WebSocketPeerMuteModel) {
        joinedParticipants.find { it.id == webSocketPeerMuteModel.peerId }?.let {
            it._audioEnabled = false
            controllerContainer.eventController.triggerEvent(DyteEventType.OnPeerAudioUpdate(it))
        }
    }

    override fun onPeerAudioUnmuted(webSocketPeerMuteModel: WebSocketPeerMuteModel) {
        joinedParticipants.find { it.id == webSocketPeerMuteModel.peerId }?.let {
            it._audioEnabled = true
            controllerContainer.eventController.triggerEvent(DyteEventType.OnPeerAudioUpdate(it))
        }
    }

    /**
     * A pin push for an unknown id leaves any earlier pin in place and fires nothing.
     */
    override fun onPeerPinned(webSocketPeerPinnedModel: WebSocketPeerPinnedModel) {
        joinedParticipants.find { it.id == webSocketPeerPinnedModel.peerId }?.let {
            pinnedParticipant = it
            controllerContainer.eventController.triggerEvent(DyteEventType.OnPeerPinned(it))
        }
    }

    /**
     * Returns early when nothing is pinned, so repeated unpin pushes fire at most one event.
     */
    override fun onPeerUnpinned() {
        val unpinned = pinnedParticipant ?: return
        pinnedParticipant = null
        controllerContainer.eventController.triggerEvent(DyteEventType.OnPeerUnpinned(unpinned))
    }

    /**
     * Fires again even when this peer is already the active speaker.
     */
    override fun onActiveSpeaker(id: String) {
        joinedParticipants.find { it.id == id }?.let {
            activeSpeaker = it
            controllerContainer.eventController.triggerEvent(DyteEventType.OnActiveSpeakerChanged(it))
        }
    }

    /**
     * Fires OnNoActiveSpeaker even when no speaker was set.
     */
    override fun onNoActiveSpeaker() {
        activeSpeaker = null
        controllerContainer.eventController.triggerEvent(DyteEventType.OnNoActiveSpeaker)
    }

    /**
     * Resolves the consumer id to its kind and app data through the media-soup controller. Audio
     * consumers are skipped. A null id throws at requireNotNull before any lookup.
     */
    override fun onPeerVideoMuted(webSocketConsumerClosedModel: WebSocketConsumerClosedModel) {
        val consumerType =
            controllerContainer.mediaSoupController.getConsumerType(
                requireNotNull(webSocketConsumerClosedModel.id)
            )
        if ("audio" == consumerType) return
        webSocketConsumerClosedModel.id?.also {
            val appData = controllerContainer.mediaSoupController.getAppDataFromConsumerId(it)
            appData?.peerId?.also { peerId ->
                joinedParticipants.find { it.id == peerId }?.also {
                    // Only an explicit false passes, so screen-share consumers and those whose
                    // screenShare flag is null are not muted here.
                    if (appData.screenShare == false) {
                        onParticipantVideoMuted(it)
                    }
                }
            }
        }
    }

    /**
     * If sfuUtils is not the media-soup utils type, the safe cast yields null and no consumer is
     * resumed.
     */
    override fun onPeerVideoUnmuted(webSocketConsumerClosedModel: WebSocketConsumerResumedModel) {
        webSocketConsumerClosedModel.id?.also {
            // The consumer is resumed even when no joined participant matches its peer id; the
            // media layer sets the track and fires OnPeerVideoUpdate.
            (controllerContainer.sfuUtils as? io.evbenor.core.platform.IDyteMediaSoupUtils)?.resumeConsumer(it)
        }
    }

    /**
     * The existing video track is kept; only the enabled flag drops.
     */
    override fun onParticipantVideoMuted(participant: DyteMeetingParticipant) {
        participant._videoEnabled = false
        controllerContainer.eventController.triggerEvent(DyteEventType.OnPeerVideoUpdate(participant))
    }

    /**
     * The track is stored before the flag is set, so OnPeerVideoUpdate listeners see the new track
     * and the enabled flag together.
     */
    override fun onParticipantVideoUnmuted(participant: DyteMeetingParticipant, videoTrack: VideoStreamTrack) {
        participant._videoTrack = videoTrack
        participant._videoEnabled = true
        controllerContainer.eventController.triggerEvent(DyteEventType.OnPeerVideoUpdate(participant))
    }

    /**
     * A missing clientSpecificId takes the platform utils' uuid, a missing isHost or hidden flag
     * counts as false, a missing preset name becomes empty, and the third flag is always false.
     * Audio starts enabled only when audioMuted is explicitly false; a null leaves it disabled.
     */
    private fun getDyteParticipant(webSocketMeetingPeerUser: WebSocketMeetingPeerUser): DyteJoinedMeetingParticipant {
        return DyteJoinedMeetingParticipant(
            requireNotNull(webSocketMeetingPeerUser.id),
            requireNotNull(webSocketMeetingPeerUser.userId),
            requireNotNull(webSocketMeetingPeerUser.displayName),
            webSocketMeetingPeerUser.picture,
            webSocketMeetingPeerUser.isHost ?: false,
            webSocketMeetingPeerUser.clientSpecificId ?: controllerContainer.platformUtilsProvider.platformUtils.uuid,
            ParticipantFlags(
                webSocketMeetingPeerUser.flags.recorder,
                webSocketMeetingPeerUser.flags.hiddenParticipant ?: false,
                false
            ),
            webSocketMeetingPeerUser.participantMetadata.presetName ?: "",
            controllerContainer = controllerContainer
        ).apply { _audioEnabled = webSocketMeetingPeerUser.audioMuted?.not() ?: false }
    }

    /**
     * A null room state or peer list adds nothing, and peers are passed on without checking ids
     * already joined.
     */
    override fun handleRoomState(webSocketRoomStateModel: WebSocketRoomStateModel) {

        webSocketRoomStateModel.roomState?.apply {
            // Room-state peers go through onPeerJoined, so hidden peers are kept apart here too.
            this.peers?.forEach {
                onPeerJoined(it)
            }
        }

    }

    /**
     * Peers the join answer lists that the room state did not already bring are added too.
     */
    override fun handleRoomJoined(webSocketJoinRoomModel: WebSocketJoinRoomModel) {
        webSocketJoinRoomModel.peers?.filter { peer -> joinedParticipants.none { it.id == peer.id } }
            ?.forEach { onPeerJoined(it) }
    }

    override fun onSelectedPeers(webSocketSelectedPeersModel: WebSocketSelectedPeersModel) {
        // Selected-peer updates only rebuild the active list on the grid page; on later pages the
        // active list comes from page loads instead.
        if (currentPageNumber == 0) {
            // A null id list still rebuilds the active list to self alone and fires the change
            // event.
            setActive(webSocketSelectedPeersModel.peerIds ?: listOf())
        }

    }

    /**
     * refresh is left to the interface default.
     */
    override fun onSelectedPeersDiff(entries: List<PeerPriorityObject>) {
        updateActiveParticipantsWithPriorities(entries)
    }

    /**
     * The list order is the priority order.
     */
    override fun updateActiveParticipantsWithPriorities(peersWithPriority: List<PeerPriorityObject>, refresh: Boolean) {
        // refresh has no effect here; only the order of the peer ids reaches setActive.
        setActive(peersWithPriority.map { it.peerId })
    }

    override suspend fun updateActiveParticipantsHiveNode(peerIds: List<String>, force: Boolean) {
        // For example, [b, a] after a stored {a, b} returns early; force skips this check.
        if (!force && peerIds.toSet() == currentActiveGridParticipantsHive) return
        currentActiveGridParticipantsHive = peerIds.toSet()
        setActive(peerIds)
    }

    override suspend fun refreshGridParticipantsHive(force: Boolean) {
        // Without force, the replayed list equals the stored set, so this call returns without
        // rebuilding anything.
        updateActiveParticipantsHiveNode(currentActiveGridParticipantsHive.toList(), force)
    }

    /** A message to every peer of the room, sent as the room-node's room message. */
    override suspend fun broadcastMessage(payload: JsonObject) {
        // Suspends on the socket send, and any reply is not used.
        controllerContainer.socketController.sendMessage(OutboundMeetingEventType.ROOM_MESSAGE, payload)
    }

    /**
     * Ids are matched against joinedParticipants in the order given, and unknown ids are dropped.
     * The identity check keeps self from being added a second time. Listeners get a copy of the
     * list, so later rebuilds do not change what they received.
     */
    private fun setActive(peerIds: List<String>) {
        activeParticipants.clear()
        activeParticipants.add(controllerContainer.selfController.self)
        peerIds.forEach { peerId ->
            joinedParticipants.find { participant -> participant.id == peerId }?.let {
                if (it !== controllerContainer.selfController.self) activeParticipants.add(it)
            }
        }
        controllerContainer.eventController.triggerEvent(DyteEventType.OnActiveParticipantsChanged(activeParticipants.toList()))
    }

    /**
     * Set when setPage starts a request and cleared by onPageLoaded on both of its branches.
     */
    private var isLoadingPage = false
    /**
     * Unlike setActive, the list holds only the page's returned peers with no self entry, and it
     * fires OnPeerPageUpdate rather than an active-participants event.
     */
    private fun onPageLoaded(webSocketGetPageModel: WebSocketGetPageModel, newPageNumber: Int) {
        // A response without peerIds leaves activeParticipants and the page number as they were
        // and fires no page update; only the loading flag is cleared.
        webSocketGetPageModel.peerIds?.apply {
            activeParticipants.clear()
            webSocketGetPageModel.peerIds.forEach { peerId ->
                joinedParticipants.find { participant -> participant.id == peerId }?.let {
                    activeParticipants.add(it)
                }
            }
            isLoadingPage = false
            // The page number is updated before the event, so the gridInfo it carries already
            // shows the new page.
            currentPageNumber = newPageNumber
            controllerContainer.eventController.triggerEvent(DyteEventType.OnPeerPageUpdate(gridInfo))
        } ?: run {
            isLoadingPage = false
            return
        }
    }

    /**
     * Adds without an id check; onPeerScreenSharedEnded removes every entry with the matching id.
     */
    override fun onPeerScreenShareStarted(participant: DyteScreenShareMeetingParticipant, screenshareTrack: VideoStreamTrack) {
        participant._screenShareTrack = screenshareTrack
        screenshareParticipants.add(participant)
        controllerContainer.eventController.triggerEvent(DyteEventType.OnPeerScreenShareStarted(participant))
    }

    override fun onPeerScreenSharedEnded(participant: DyteScreenShareMeetingParticipant) {
        screenshareParticipants.removeAll { it.id == participant.id }
        controllerContainer.eventController.triggerEvent(DyteEventType.OnPeerScreenShareEnded(participant))
    }

    /**
     * Passes on the platform video utils' result, which may be null.
     */
    override fun getVideoView(dyteMeetingParticipant: DyteJoinedMeetingParticipant): VideoView? =
        controllerContainer.platformUtilsProvider.videoUtils.getVideoView(dyteMeetingParticipant)

    override fun getScreenShareView(dyteMeetingParticipant: DyteScreenShareMeetingParticipant): VideoView =
        controllerContainer.platformUtilsProvider.videoUtils.getScreenShareView(dyteMeetingParticipant)

    /**
     * Negative pages are rejected, but 0 is accepted because it is the grid page.
     */
    override suspend fun setPage(newPageNumber: Int) {
        if (newPageNumber < 0) throw IllegalArgumentException("page number cant be less than 0")
        isLoadingPage = true
        // Suspends until the socket answers, so the page is loaded and the event fired before
        // setPage returns.
        val prevPageResponse = controllerContainer.socketController.sendMessage(
            OutboundMeetingEventType.GET_PAGE,
            JsonObject(hashMapOf("pageNum" to JsonPrimitive(newPageNumber)))
        )
        // A null response fails requireNotNull and a different payload type fails the cast; either
        // way the exception leaves setPage before onPageLoaded runs.
        val pageModel =
            controllerContainer.socketMessageResponseParser.parseResponse(requireNotNull(prevPageResponse))
                .payload as WebSocketGetPageModel
        onPageLoaded(pageModel, newPageNumber)
    }

    /**
     * Self joins the same list as remote peers, so it counts toward gridInfo's page count and is
     * found by the push handlers' id lookups.
     */
    override fun onSelfJoined() {
        joinedParticipants.add(controllerContainer.selfController.self)
    }
}
