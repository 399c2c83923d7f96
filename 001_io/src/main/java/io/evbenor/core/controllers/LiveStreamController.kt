/*
 * Tracks the state of a meeting's live stream and its stage (who is on it and who has asked to
 * join) from room events pushed over a socket. init subscribes one shared listener to every room
 * event it handles, then starts an asynchronous fetch of the playback URL. The listener decodes
 * each payload with its message adapter, updates the private fields and the two peer lists, and
 * fires events on the container's event controller. Commands such as start, stop, acceptRequest
 * and rejectRequest only send requests, and the state they change comes back later as socket
 * events. loadData asks for the current stage peers and requests, and the replies also arrive
 * through the listener.
 */
package io.evbenor.core.controllers

import io.evbenor.core.feat.DyteMeetingParticipant
import io.evbenor.core.feat.ParticipantFlags
import io.evbenor.core.models.DyteJoinedMeetingParticipant
import io.evbenor.core.socket.socketservice.SocketService
import io.evbenor.core.socket.socketservice.SocketServiceEventListener
import io.evbenor.core.socket.socketservice.SocketServiceUtils
import kotlinx.coroutines.launch
import socket.livestreaming.DenyStageAccessRequest
import socket.livestreaming.GetPeerInfoRequest
import socket.livestreaming.GetStagePeersResponse
import socket.livestreaming.GetStageRequestsResponse
import socket.livestreaming.GrantStageAccessRequest
import socket.livestreaming.LiveStreamingEvent
import socket.livestreaming.PeerInfoResponse
import socket.livestreaming.RoomPeerCountResponse
import socket.livestreaming.StageRequest
import socket.room.RoomPeersInfoResponse

/**
 * Its state lives in plain fields that are written by the socket listener and by the coroutine in
 * loadLiveStreamUrl, and read through the interface getters.
 */
internal class LiveStreamController(
    controllerContainer: IControllerContainer,
    private val socketService: SocketService
) : BaseController(controllerContainer),
    ILiveStreamController {
    /**
     * Stays null until a STARTED event or a successful URL fetch sets it, and the STOPPED branch
     * leaves it in place.
     */
    private var _liveStreamUrl: String? = null
    /**
     * Starts as NONE and moves to STARTED, STOPPED or ERRORED through socket events or a
     * successful URL fetch. Only the outer catch in loadLiveStreamUrl sets it back to NONE.
     */
    private var _state: LiveStreamState = LiveStreamState.NONE
    /**
     * Holds the last count from a ROOM_PEER_COUNT event and keeps its old value when that event
     * has no payload.
     */
    private var _viewerCount: Int = 0
    /**
     * Set to the size of the server's last stage_peers list, so it can be larger than
     * stagePeers.size.
     */
    private var _stagePeerCount = 0
    /**
     * Stays empty until a STARTED event carries the stream name.
     */
    private var _roomName: String = ""
    /**
     * Rebuilt by loadLiveStreamPeers, which clears it only after the room-peers request has
     * returned a response.
     */
    private val participants: ArrayList<DyteMeetingParticipant> = ArrayList()
    /**
     * Holds pending stage requests. REQUEST_STAGE_ACCESS appends to it, GET_STAGE_REQUESTS
     * replaces it entirely, and GET_STAGE_PEERS removes peers that have reached the stage. Appends
     * are not checked for duplicates.
     */
    private val requestedPeers: ArrayList<LiveStreamStageRequestPeer> = ArrayList()
    private val stagePeers: ArrayList<LiveStreamStagePeer> = ArrayList()

    /**
     * A single listener object serves every subscribed event id and branches on the id. The
     * payload may be null, and most branches check for that before decoding.
     */
    private val socketEventListener = object : SocketServiceEventListener {
        override fun onEvent(event: Int, eventId: String?, payload: ByteArray?) {
            println("DyteMobileClient | LiveStreamController onEvent $event $eventId")
            when (event) {
                SocketServiceUtils.RoomEvent.STARTED.id -> {
                    // The Starting event fires before the payload is decoded. If the payload is
                    // null, requireNotNull throws after the state is already STARTED, so Started
                    // never fires.
                    controllerContainer.eventController.triggerEvent(DyteEventType.OnLiveStreamStarting)

                    println("DyteMobileClient | LiveStreamController onEvent started")

                    _state = LiveStreamState.STARTED

                    val livestreaming = LiveStreamingEvent.ADAPTER.decode(requireNotNull(payload))
                    _roomName = livestreaming.name
                    _liveStreamUrl = livestreaming.playback_url
                    println("DyteMobileClient | LiveStreamController onEvent roomName ${_roomName}")

                    controllerContainer.eventController.triggerEvent(DyteEventType.OnLiveStreamStarted)
                }

                SocketServiceUtils.RoomEvent.STOPPED.id -> {
                    // This event carries no payload, so the URL and room name from the last start
                    // are kept.
                    controllerContainer.eventController.triggerEvent(DyteEventType.OnLiveStreamEnding)
                    _state = LiveStreamState.STOPPED
                    controllerContainer.eventController.triggerEvent(DyteEventType.OnLiveStreamEnded)
                }

                SocketServiceUtils.RoomEvent.ERRORED.id -> {
                    _state = LiveStreamState.ERRORED
                    controllerContainer.eventController.triggerEvent(DyteEventType.OnLiveStreamErrored)
                }

                SocketServiceUtils.RoomEvent.ROOM_PEER_COUNT.id -> {
                    println("DyteMobileClient | LiveStreamController onEvent room peer count")
                    // A null payload leaves the viewer count unchanged and fires no event.
                    if (payload != null) {
                        val rp = RoomPeerCountResponse.ADAPTER.decode(payload)
                        println("DyteMobileClient | LiveStreamController onEvent room viewers ${rp.count}")
                        _viewerCount = rp.count.toInt()
                        controllerContainer.eventController.triggerEvent(
                            DyteEventType.OnViewerCountUpdated(
                                _viewerCount
                            )
                        )
                    }
                }
                SocketServiceUtils.RoomEvent.GET_STAGE_PEERS.id -> {
                    println("DyteMobileClient | LiveStreamController onEvent stage peers update")

                    if (payload != null) {
                        val sps = GetStagePeersResponse.ADAPTER.decode(payload)
                        println("DyteMobileClient | LiveStreamController onEvent stage peer count ${sps.stage_peers.size}")
                        // stagePeers keeps entries still on stage and gains peers moved over from
                        // requestedPeers. A peer that joined the stage without a pending request
                        // here is counted in _stagePeerCount and not listed in stagePeers.
                        stagePeers.removeAll { it.userId !in sps.stage_peers && it.peerId !in sps.stage_peers }

                        // move requested peers that are now on stage over to the stage peers
                        for (id in sps.stage_peers) {
                            // Each id is matched against both userId and peerId. Example:
                            // stage_peers is [u1, p9], requestedPeers holds A(u1,p1) and B(u2,p2),
                            // and stagePeers holds C(u3,p3). C is dropped, A moves over, and p9
                            // matches nothing. The result is stagePeers [A], requestedPeers [B]
                            // and a count of 2.
                            val peersToRemove = requestedPeers.filter {
                                (it.userId == id || it.peerId == id)
                            }

                            // The filtered matches are removed before they are copied, so a
                            // request can move to stagePeers only once per event.
                            requestedPeers.removeAll(peersToRemove.toSet())
                            for (peersOnStage in peersToRemove) {
                                stagePeers.add(
                                    LiveStreamStagePeer(
                                        peersOnStage.displayName,
                                        peersOnStage.userId,
                                        peersOnStage.peerId
                                    )
                                )
                            }
                        }
                        println("DyteMobileClient | LiveStreamController onEvent update in request peer ${requestedPeers.size}")
                        // The count comes from the server's list rather than from stagePeers,
                        // which only holds peers that came through a tracked request.
                        _stagePeerCount = sps.stage_peers.size
                        // Only the count is announced. Listeners get no event for the changes to
                        // either list, so they must read them again.
                        controllerContainer.eventController.triggerEvent(
                            DyteEventType.OnStageCountUpdated(
                                _stagePeerCount
                            )
                        )
                    }
                }
                // This branch changes no state. The peer lists change when a later GET_STAGE_PEERS
                // or GET_STAGE_REQUESTS event arrives.
                SocketServiceUtils.RoomEvent.GRANT_STAGE_REQUEST.id -> {
                    println("DyteMobileClient | LiveStreamController onEvent request stage access grated")
                }
                SocketServiceUtils.RoomEvent.UPDATE_PEER_INFO.id -> {
                    println("DyteMobileClient | LiveStreamController onEvent update peer info")
                }
                SocketServiceUtils.RoomEvent.REQUEST_STAGE_ACCESS.id -> {
                    println("DyteMobileClient | LiveStreamController onEvent request stage access")

                    if (payload != null) {
                        val res = StageRequest.ADAPTER.decode(payload)
                        println("DyteMobileClient | LiveStreamController onEvent granted ${res.display_name}")
                        // The request is appended with no event fired, unlike GET_STAGE_REQUESTS,
                        // so subscribers see it only after the next full request update.
                        requestedPeers.add(
                            LiveStreamStageRequestPeer(
                                res.display_name,
                                res.user_id,
                                res.peer_id
                            )
                        )
                    }
                }
                SocketServiceUtils.RoomEvent.DENY_STAGE_REQUEST.id -> {
                    println("DyteMobileClient | LiveStreamController onEvent request stage access denied")
                    if (payload != null) {
                        // The decoded ids are only logged. The denied peers stay in requestedPeers
                        // until a GET_STAGE_REQUESTS reply replaces the list.
                        val denyRequest = DenyStageAccessRequest.ADAPTER.decode(payload)
                        println("DyteMobileClient | LiveStreamController onEvent denied ${denyRequest.user_ids}")
                    }
                }

                SocketServiceUtils.RoomEvent.GET_PEER_INFO.id -> {
                    println("DyteMobileClient | LiveStreamController onEvent request stage access denied")
                }

                SocketServiceUtils.RoomEvent.JOIN_STAGE.id -> {
                    println("DyteMobileClient | LiveStreamController onEvent join stage")
                }

                SocketServiceUtils.RoomEvent.LEAVE_STAGE.id -> {
                    println("DyteMobileClient | LiveStreamController onEvent leave stage")
                }
                SocketServiceUtils.RoomEvent.GET_STAGE_REQUESTS.id -> {
                    println("DyteMobileClient | LiveStreamController onEvent stage peer update")

                    if (payload != null) {
                        val stage_peer = GetStageRequestsResponse.ADAPTER.decode(payload)
                        println("DyteMobileClient | LiveStreamController onEvent there are ${stage_peer.stage_requests.size} stage request pending")
                        // The list is cleared before refilling, so entries added by
                        // REQUEST_STAGE_ACCESS that the server no longer reports are dropped.
                        requestedPeers.clear()
                        for (peer in stage_peer.stage_requests) {
                            println("DyteMobileClient | LiveStreamController onEvent request-stage peer ${peer.display_name}")
                            requestedPeers.add(
                                LiveStreamStageRequestPeer(
                                    peer.display_name,
                                    peer.user_id,
                                    peer.peer_id
                                )
                            )
                        }
                    } else {
                        // A missing payload is treated as "no pending requests" and empties the
                        // list.
                        println("DyteMobileClient | LiveStreamController onEvent no requests")
                        requestedPeers.clear()
                    }

                    // Fires on both branches and passes the live requestedPeers list itself, so
                    // receivers see any later changes to it.
                    controllerContainer.eventController.triggerEvent(
                        DyteEventType.OnLiveStreamStageRequestsUpdated(
                            requestedPeers
                        )
                    )
                }
                SocketServiceUtils.RoomEvent.CANCEL_STAGE_REQUEST.id -> {
                    println("DyteMobileClient | LiveStreamController onEvent cancel stage request")
                }
                else -> {
                    println("DyteMobileClient | LiveStreamController onEvent cant process")
                }
            }
        }

    }

    /**
     * A new snapshot is built on every read. The stage count and both peer lists are not part of
     * it.
     */
    override val livestreamData: DyteLivestreamData
        get() = DyteLivestreamData(_liveStreamUrl, _roomName, _state, _viewerCount)

    /**
     * Every handled event id is subscribed before the URL fetch is launched. GET_ROOM_PEERS_INFO
     * is not subscribed and is used only through requestResponse.
     */
    override fun init() {
        socketService.subscribe(SocketServiceUtils.RoomEvent.STARTED.id, socketEventListener)
        socketService.subscribe(SocketServiceUtils.RoomEvent.STOPPED.id, socketEventListener)
        socketService.subscribe(SocketServiceUtils.RoomEvent.ERRORED.id, socketEventListener)
        socketService.subscribe(SocketServiceUtils.RoomEvent.ROOM_PEER_COUNT.id, socketEventListener)
        socketService.subscribe(SocketServiceUtils.RoomEvent.UPDATE_PEER_INFO.id, socketEventListener)
        socketService.subscribe(SocketServiceUtils.RoomEvent.GRANT_STAGE_REQUEST.id, socketEventListener)
        socketService.subscribe(SocketServiceUtils.RoomEvent.REQUEST_STAGE_ACCESS.id, socketEventListener)
        socketService.subscribe(SocketServiceUtils.RoomEvent.DENY_STAGE_REQUEST.id, socketEventListener)
        socketService.subscribe(SocketServiceUtils.RoomEvent.GET_STAGE_PEERS.id, socketEventListener)
        socketService.subscribe(SocketServiceUtils.RoomEvent.GET_PEER_INFO.id, socketEventListener)
        socketService.subscribe(SocketServiceUtils.RoomEvent.GET_STAGE_REQUESTS.id, socketEventListener)
        socketService.subscribe(SocketServiceUtils.RoomEvent.JOIN_STAGE.id, socketEventListener)
        socketService.subscribe(SocketServiceUtils.RoomEvent.LEAVE_STAGE.id, socketEventListener)
        socketService.subscribe(
            SocketServiceUtils.RoomEvent.CANCEL_STAGE_REQUEST.id,
            socketEventListener
        )
        loadLiveStreamUrl()
    }

    /**
     * Returns the same list instance the listener changes, not a copy.
     */
    override val stageRequestPeers: List<LiveStreamStageRequestPeer> get() {
        return requestedPeers
    }

    /**
     * The outer try catches only exceptions thrown while launching the coroutine. Errors inside it
     * are handled by the inner try blocks.
     */
    private fun loadLiveStreamUrl() {
        try {
            serialScope.launch {
                val res = try {
                    controllerContainer.apiClient.getLiveStreamUrl()
                } catch (e: Exception) {
                    // A failed fetch ends the coroutine silently and leaves the URL and state
                    // unchanged.
                    return@launch
                }

                try {
                    // A fetch that returns without throwing counts as a running stream: the state
                    // becomes STARTED and Started fires without any socket event.
                    _liveStreamUrl = res
                    _state = LiveStreamState.STARTED
                    controllerContainer.eventController.triggerEvent(DyteEventType.OnLiveStreamStarted)
                } catch (e: Exception) {
                }
            }
        } catch (e: Exception) {
            _state = LiveStreamState.NONE
            e.printStackTrace()
        }
    }

    /**
     * Both sends are fire-and-forget. Their replies update stagePeers, requestedPeers and the
     * stage count through the GET_STAGE_PEERS and GET_STAGE_REQUESTS branches of the listener.
     */
    override suspend fun loadData() {
        socketService.send(SocketServiceUtils.RoomEvent.GET_STAGE_PEERS.id, null)
        socketService.send(SocketServiceUtils.RoomEvent.GET_STAGE_REQUESTS.id, null)
    }

    /**
     * Starting fires locally before the API call, and the STARTED socket event fires it again. If
     * the call throws, the exception reaches the caller and the state stays unchanged.
     */
    override suspend fun start() {
        controllerContainer.eventController.triggerEvent(DyteEventType.OnLiveStreamStarting)
        controllerContainer.apiClient.startLiveStream()
    }

    /**
     * As in start, Ending fires before the call. The state becomes STOPPED only when the STOPPED
     * socket event arrives.
     */
    override suspend fun stop() {
        controllerContainer.eventController.triggerEvent(DyteEventType.OnLiveStreamEnding)
        controllerContainer.apiClient.stopLiveStream()
    }

    /**
     * The single id is wrapped in a one-element list. Local lists are not changed here and are
     * updated only by later socket events.
     */
    override suspend fun acceptRequest(id: String) {
        GrantStageAccessRequest(listOf(id)).let {
            socketService.send(
                SocketServiceUtils.RoomEvent.GRANT_STAGE_REQUEST.id,
                it.encode()
            )
        }
    }

    /**
     * This sends the deny message for one id. requestedPeers keeps the entry until the next
     * GET_STAGE_REQUESTS reply.
     */
    override suspend fun rejectRequest(id: String) {
        DenyStageAccessRequest(listOf(id)).let {
            socketService.send(
                SocketServiceUtils.RoomEvent.DENY_STAGE_REQUEST.id,
                it.encode()
            )
        }
    }

    /**
     * Returns the cached list with no socket round trip.
     */
    override suspend fun getStagePeers(): List<LiveStreamStagePeer> {
        println("DyteMobileClient | LiveStreamController getStagePeers ${stagePeers.size}")
        return stagePeers
    }

    /**
     * Unlike stageRequestPeers, this method asks the server and builds a fresh list without
     * updating requestedPeers. A null response makes requireNotNull throw
     * IllegalArgumentException.
     */
    override suspend fun getStageRequests(): List<LiveStreamStageRequestPeer> {
        println("DyteMobileClient | LiveStreamController getStageRequests ")
        val res =
            socketService.requestResponse(SocketServiceUtils.RoomEvent.GET_STAGE_REQUESTS.id, null)
        val parsedResponse = GetStageRequestsResponse.ADAPTER.decode(requireNotNull(res))
        val request = arrayListOf<LiveStreamStageRequestPeer>()

        for (peer in parsedResponse.stage_requests) {
            request.add(
                LiveStreamStageRequestPeer(
                    peer.display_name,
                    peer.user_id,
                    peer.peer_id
                )
            )
        }
        return request
    }

    /**
     * A null room-peers response returns early and leaves participants as it was. Otherwise it
     * sends one GET_PEER_INFO request per peer, one after another.
     */
    private suspend fun loadLiveStreamPeers() {
        val res =
            socketService.requestResponse(
                SocketServiceUtils.RoomEvent.GET_ROOM_PEERS_INFO.id,
                null
            ) ?: return

        val parsedResponse = RoomPeersInfoResponse.ADAPTER.decode(res)
        println("DyteMobileClient | LiveStreamController loadLiveStreamPeers we've ${parsedResponse.peers.size} peers")
        participants.clear()
        for (peer in parsedResponse.peers) {
            val protoAndroidPeerInfo = GetPeerInfoRequest(peer.peer_id)
            val response = socketService.requestResponse(
                SocketServiceUtils.RoomEvent.GET_PEER_INFO.id,
                protoAndroidPeerInfo.encode()
            )
            // A null peer-info response or a missing peer throws midway, which leaves participants
            // partly rebuilt.
            val androidPeerInfo = PeerInfoResponse.ADAPTER.decode(requireNotNull(response))
            // Each participant is created with isHost false, all flags false, and an empty preset
            // name when preset_id is null.
            participants.add(
                DyteJoinedMeetingParticipant(
                    id = peer.peer_id,
                    userId = androidPeerInfo.peer!!.user_id,
                    name = peer.display_name,
                    picture = peer.display_picture_url,
                    isHost = false,
                    clientSpecificId = peer.custom_participant_id,
                    flags = ParticipantFlags(false, false, false),
                    presetName = peer.preset_id ?: "",
                    controllerContainer = controllerContainer
                )
            )
        }
    }
}
