/*
 * Joins a meeting room by exchanging an ordered series of awaited request/response messages over
 * the socket, and hands each parsed reply to the media layer and to other controllers reached
 * through controllerContainer. init must run first: it sets the JSON parser and the ICE server
 * list, and joinRoom reads both. joinRoom fills the lateinit state fields in the order replies
 * arrive, so reading one before its step has run throws. leaveRoom tears down media, then the
 * socket.
 */
package io.evbenor.core.controllers

import io.evbenor.core.models.WaitListStatus
import io.evbenor.core.network.BaseApiService
import io.evbenor.core.network.models.IceServerData
import io.evbenor.core.socket.events.OutboundMeetingEventType
import io.evbenor.core.socket.events.payloadmodel.inbound.Device
import io.evbenor.core.socket.events.payloadmodel.outbound.CreateWebRTCTransportPayloadRequestModel
import io.evbenor.core.socket.events.payloadmodel.outbound.JoinRoomPayloadRequestModel
import io.evbenor.core.socket.events.payloadmodel.outbound.RouterCapabilitiesModel
import io.evbenor.core.socket.events.payloadmodel.outbound.WebRtcCreateTransportModel
import io.evbenor.core.events.InternalEvents
import io.evbenor.core.socket.events.payloadmodel.outbound.WebSocketJoinRoomModel
import io.evbenor.core.socket.events.payloadmodel.outbound.WebSocketRoomStateModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.encodeToJsonElement

class RoomNodeController(
    controllerContainer: IControllerContainer
) : BaseController(controllerContainer), IRoomNodeController {
    /**
     * Passed to both the receive and send transports; only init assigns it, so calling joinRoom
     * first throws on its first read.
     */
    private lateinit var iceServers: List<IceServerData>

    /**
     * These hold the parsed reply from each join step and are overwritten each time joinRoom runs
     * again.
     */
    private lateinit var roomState: WebSocketRoomStateModel
    private lateinit var routerCapabilities: RouterCapabilitiesModel
    private lateinit var webRtcCreateTransportModelConsumer: WebRtcCreateTransportModel
    private lateinit var webRtcCreateTransportModelProducer: WebRtcCreateTransportModel
    private lateinit var joinRoom: WebSocketJoinRoomModel

    /**
     * Encodes the outbound transport and join payloads; init assigns it from the shared
     * BaseApiService instance.
     */
    private lateinit var jsonParser: Json

    override fun init() {
        // This is assigned before the fetch, so the parser is ready even when the fetch fails.
        jsonParser = BaseApiService.json
        try {
            // Blocks the calling thread until the ICE server fetch returns, so iceServers is set
            // before init() returns; a failed fetch leaves it empty.
            iceServers = runBlocking(Dispatchers.Default) {
                getICEServers()
            }
        } catch (ex: Exception) {
            // This also catches the IllegalArgumentException thrown by getICEServers when the
            // reply has no server list.
            ex.printStackTrace()
            iceServers = emptyList()
        }
    }

    /**
     * Runs each step as an awaited request/response over the socket, in a fixed order: room state,
     * router capabilities, receive transport, send transport, join, then media and data loading.
     */
    override suspend fun joinRoom() {
        // The started event fires before any socket request, so listeners get it even if a later
        // step throws.
        controllerContainer.eventController.triggerEvent(DyteEventType.OnMeetingRoomJoinStarted)
        val roomStateResponse = controllerContainer.socketController
            .sendMessage(OutboundMeetingEventType.GET_ROOM_STATE, null)
        controllerContainer.platformUtilsProvider.platformUtils.printThread("after room state $roomStateResponse")

        // A null reply or null payload throws here, before any state reaches other controllers; a
        // payload of another type fails the cast.
        roomState = requireNotNull(
            controllerContainer.socketMessageResponseParser.parseResponse(requireNotNull(roomStateResponse)).payload as WebSocketRoomStateModel?
        )

        // A room with no display title gets an empty string as its meeting title.
        controllerContainer.metaController.meetingTitle = roomState.roomState?.displayTitle ?: ""
        controllerContainer.participantController.handleRoomState(roomState)

        val routerCapabilitiesResponse = controllerContainer.socketController
            .sendMessage(OutboundMeetingEventType.GET_ROUTER_RTP_CAPABILITIES, null)
        controllerContainer.platformUtilsProvider.platformUtils.printThread("after rtp capabilities state $routerCapabilitiesResponse")

        // Unlike room state, the payload gets no requireNotNull, so a null payload fails at the
        // non-null cast instead.
        routerCapabilities = controllerContainer.socketMessageResponseParser
            .parseResponse(requireNotNull(routerCapabilitiesResponse)).payload as RouterCapabilitiesModel

        // The capabilities are loaded into the media layer before either transport is created, and
        // the same model is sent with the join request.
        controllerContainer.platformUtilsProvider.mediaSoupUtils.loadRouterRtpCapabilities(routerCapabilities)

        // create consumer transportModel
        val consumerResponse = controllerContainer.socketController.sendMessage(
            OutboundMeetingEventType.CREATE_WEB_RTC_TRANSPORT,
            jsonParser.encodeToJsonElement(
                CreateWebRTCTransportPayloadRequestModel(
                    forceTcp = false,
                    producing = false,
                    consuming = true
                )
            ),
        )
        controllerContainer.platformUtilsProvider.platformUtils.printThread("after consumer resp $consumerResponse")

        // The receive transport asks only to consume (producing false, consuming true) and is
        // built with the ICE servers from init.
        webRtcCreateTransportModelConsumer = controllerContainer.socketMessageResponseParser
            .parseResponse(requireNotNull(consumerResponse)).payload as WebRtcCreateTransportModel
        controllerContainer.platformUtilsProvider.mediaSoupUtils.createWebRtcTransportRecv(
            webRtcCreateTransportModelConsumer,
            iceServers
        )

        // create producer transportModel
        val producerResponse = controllerContainer.socketController.sendMessage(
            OutboundMeetingEventType.CREATE_WEB_RTC_TRANSPORT,
            jsonParser.encodeToJsonElement(
                CreateWebRTCTransportPayloadRequestModel(
                    forceTcp = false,
                    producing = true,
                    consuming = false
                )
            ),
        )
        controllerContainer.platformUtilsProvider.platformUtils.printThread("after producer resp $producerResponse")
        // The send transport mirrors the receive one, with producing true and consuming false.
        webRtcCreateTransportModelProducer = controllerContainer.socketMessageResponseParser
            .parseResponse(requireNotNull(producerResponse)).payload as WebRtcCreateTransportModel
        controllerContainer.platformUtilsProvider.mediaSoupUtils.createWebRtcTransportProd(
            webRtcCreateTransportModelProducer,
            iceServers
        )

        // join the room
        val joinRoomResponse = controllerContainer.socketController.sendMessage(
            OutboundMeetingEventType.JOIN_ROOM,
            jsonParser.encodeToJsonElement(
                JoinRoomPayloadRequestModel().apply {
                    // The device is always reported as mobile.
                    device = Device(
                        isMobile = true
                    )
                    // The display name is read from self when the join request is built.
                    displayName = controllerContainer.selfController.self.name
                    rtpCapabilities = routerCapabilities
                }
            )
        )
        controllerContainer.platformUtilsProvider.platformUtils.printThread("after join room resp $joinRoomResponse")

        joinRoom = controllerContainer.socketMessageResponseParser
            .parseResponse(requireNotNull(joinRoomResponse)).payload as WebSocketJoinRoomModel

        // A peer the waiting room holds stops here; the waitlist-accepted push runs the join again.
        if (joinRoom.waitlisted == true) {
            // The status is set on self before the event fires, so listeners reading self already
            // see WAITING.
            controllerContainer.selfController.self._waitListStatus = WaitListStatus.WAITING
            controllerContainer.eventController.triggerEvent(DyteEventType.OnSelfWaitListStatusUpdate(WaitListStatus.WAITING))
            return
        }

        // A join that is not waitlisted must carry startedAt; if it is null this throws before any
        // handleRoomJoined call runs.
        controllerContainer.metaController.setMeetingStartedTimestamp(requireNotNull(joinRoom.startedAt))
        controllerContainer.participantController.handleRoomJoined(joinRoom)
        controllerContainer.waitlistController.handleRoomJoined(joinRoom)
        controllerContainer.stageController.handleRoomJoined(joinRoom)
        (controllerContainer.recordingController as? InternalEvents)?.onRoomJoined(joinRoom)

        // Media production runs after the room-joined handlers and before the self video track is
        // read from the media layer.
        connectToMediaProduction()

        // The pair is read as audio first, video second; self gets the video track.
        controllerContainer.selfController.self._videoTrack =
            controllerContainer.platformUtilsProvider.mediaSoupUtils.getSelfTrack().second

        // once everything is done and self is ready to get started
        controllerContainer.selfController.onEnteredInRoom()
        // The room-joined event goes out after onEnteredInRoom, and carries the same startedAt
        // that was checked earlier.
        controllerContainer.eventController.triggerEvent(
            DyteEventType.OnMeetingRoomJoined(
                controllerContainer.selfController.self,
                requireNotNull(joinRoom.startedAt)
            )
        )

        controllerContainer.participantController.onSelfJoined()

        // A poll loading failure is printed and swallowed so chat messages still load; a failure
        // in loadChatMessages propagates out of joinRoom.
        try {
            controllerContainer.pollsController.loadPolls()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        // after self is updated fetch chat messages
        controllerContainer.chatController.loadChatMessages()

        controllerContainer.platformUtilsProvider.platformUtils.printThread("done with joinRoom from RoomNode")
    }

    /**
     * Produces camera and microphone if self can publish media.
     */
    override suspend fun connectToMediaProduction() {
        // Either permission is enough to call produceMedia; with neither, nothing is produced.
        if (
            controllerContainer.presetController.canPublishAudio() ||
            controllerContainer.presetController.canPublishVideo()
        ) {
            controllerContainer.platformUtilsProvider.mediaSoupUtils.produceMedia()
        }
    }

    /**
     * Media is torn down before the socket disconnects.
     */
    override fun leaveRoom() {
        controllerContainer.sfuUtils.leaveCall()
        controllerContainer.socketController.disconnect()
    }

    /**
     * This throws IllegalArgumentException when the API reply has no iceServers; init catches it
     * and falls back to an empty list.
     */
    private suspend fun getICEServers(): List<IceServerData> {
        val iceServersWrapper = controllerContainer.apiClient.getICEServers()
        return requireNotNull(iceServersWrapper.iceServers)
    }
}
