/*
 * Controller builds, owns and wires every sub-controller of a meeting client, and exposes each one
 * through an IControllerContainer getter backed by a private lateinit field. A caller runs one of
 * the init overloads. Both fill a MeetingInfo and pass it to _init, which validates meta and asks
 * for media permissions before doInit. doInit constructs all controllers, reads feature flags that
 * choose between hive and room-node variants, initializes the controllers in a fixed order and
 * suspends until the room-node socket reports Connected. After that, joinRoom and leaveRoom drive
 * the room node controller and sockets, and release drops views, plugins and listeners.
 */
package io.evbenor.core.controllers

import io.evbenor.core.hive.DefaultHiveNodeSocketHandler
import io.evbenor.core.media.DyteHive
import io.evbenor.core.media.IDyteHive
import io.evbenor.core.network.BaseApiService
import io.evbenor.core.socket.socketservice.ISockratesSocketService
import defaults.BuildKonfig
import io.evbenor.core.chat.DefaultChatSocketHandler
import io.evbenor.core.feat.DyteChat
import io.evbenor.core.feat.DyteLiveStream
import io.evbenor.core.feat.DyteMeta
import io.evbenor.core.feat.DytePlugins
import io.evbenor.core.feat.DytePoll
import io.evbenor.core.feat.DyteRecording
import io.evbenor.core.feat.DyteWebinar
import io.evbenor.core.featureflag.FeatureFlagService
import io.evbenor.core.featureflag.FlagsmithService
import io.evbenor.core.host.HostSocketHandlerFactory
import io.evbenor.core.models.DyteMeetingInfo
import io.evbenor.core.models.DyteMeetingInfoV2
import io.evbenor.core.models.DyteRoomParticipants
import io.evbenor.core.models.DyteSelfParticipant
import io.evbenor.core.network.ApiClient
import io.evbenor.core.network.IApiClient
import io.evbenor.core.network.PresignedUrlApiService
import io.evbenor.core.observability.DyteTracer
import io.evbenor.core.observability.IDyteTracer
import io.evbenor.core.observability.ILoggerController
import io.evbenor.core.observability.LoggerController
import io.evbenor.core.platform.IDytePlatformUtilsProvider
import io.evbenor.core.platform.IDyteSFUUtils
import io.evbenor.core.events.JoinRoomEventManager
import io.evbenor.core.plugins.PluginsController
import io.evbenor.core.polls.PollsSocketHandler
import io.evbenor.core.plugins.PluginsControllerFactory
import io.evbenor.core.socket.ISocketMessageResponseParser
import io.evbenor.core.socket.RoomNodeSocketService
import io.evbenor.core.socket.SocketConnectionEvent
import io.evbenor.core.socket.SocketConnectionEventListener
import io.evbenor.core.socket.SocketMessageResponseParser
import io.evbenor.core.socket.socketservice.DefaultSocketService
import io.evbenor.core.socket.socketservice.SocketService
import io.evbenor.core.socket.socketservice.StageSocketHandler
import io.ktor.client.HttpClient
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.newSingleThreadContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Each sub-controller is constructed with this instance and finds its siblings through these
 * getters. Reading a getter before doInit assigns its lateinit field throws
 * UninitializedPropertyAccessException.
 */
class Controller(private val _platformUtilsProvider: IDytePlatformUtilsProvider) :
    IController, IControllerContainer {

    override val platformUtilsProvider: IDytePlatformUtilsProvider
        get() = _platformUtilsProvider
    /**
     * Public getters return interface types while most private fields keep the concrete classes
     * that doInit constructs and initializes.
     */
    override val chatController: IChatController
        get() = _chatController
    private lateinit var _chatController: ChatController
    override val participantController: IParticipantController
        get() = _participantController
    private lateinit var _participantController: ParticipantController
    override val pollsController: IPollController
        get() = _pollController
    private lateinit var _pollController: IPollController
    override val metaController: IMetaController
        get() = _metaController
    private lateinit var _metaController: MetaController
    override val selfController: ISelfController
        get() = _selfController
    private lateinit var _selfController: SelfController
    override val roomNodeController: IRoomNodeController
        get() = _roomNodeController
    /**
     * Assigned only near the end of doInit, after platform media setup, as either HiveController
     * or RoomNodeController depending on useHive.
     */
    private lateinit var _roomNodeController: IRoomNodeController
    override val presetController: IPresetController
        get() = _presetController
    private lateinit var _presetController: PresetController
    override val hostController: IHostController
        get() = _hostController
    private lateinit var _hostController: HostController
    override val apiClient: IApiClient
        get() = _apiClient
    private lateinit var _apiClient: ApiClient
    override val socketService: SocketService
        get() = _socketService
    private lateinit var _socketService: DefaultSocketService
    override val socketController: ISocketController
        get() = _socketController
    private lateinit var _socketController: RoomNodeSocketService
    /**
     * roomNodeSocketService and socketController return the same RoomNodeSocketService object;
     * sockratesSocketService and socketService likewise share one DefaultSocketService.
     */
    override val roomNodeSocketService: RoomNodeSocketService
        get() = _socketController
    override val sockratesSocketService: ISockratesSocketService
        get() = _socketService
    override val eventController: IEventController
        get() = _eventController
    /**
     * Built during construction with a reference to this Controller, before any lateinit field of
     * this class has been assigned.
     */
    private val _eventController = EventController(this)
    override val connectionController: IConnectionController
        get() = _connectionController
    private lateinit var _connectionController: ConnectionController

    /**
     * Initializers and init blocks run in declaration order. So this block runs after
     * _eventController exists, but before joinRoomEventManager and tracer are assigned.
     */
    init {
        _eventController.init()
    }

    override val socketMessageResponseParser: ISocketMessageResponseParser
        get() = _socketMessageResponseParser
    private lateinit var _socketMessageResponseParser: SocketMessageResponseParser
    override val recordingController: IRecordingController
        get() = _recordingController
    private lateinit var _recordingController: RecordingController
    override val permissionController: IPermissionController
        get() = _permissionController
    private lateinit var _permissionController: PermissionController
    override val pluginsController: PluginsController
        get() = _pluginsController
    private lateinit var _pluginsController: PluginsController
    private val joinRoomEventManager = JoinRoomEventManager()
    override val loggerController: ILoggerController
        get() = _loggerController
    private lateinit var _loggerController: LoggerController
    override val mediaSoupController: IMediaSoupController
        get() = _mediaSoupController
    private lateinit var _mediaSoupController: MediaSoupController
    override val webinarController: IWebinarController
        get() = _webinarController
    private lateinit var _webinarController: WebinarController
    override val liveStreamController: ILiveStreamController
        get() = _liveStreamController
    private lateinit var _liveStreamController: LiveStreamController
    override val waitlistController: IWaitlistController
        get() = _waitlistController
    private lateinit var _waitlistController: WaitlistController
    override val stageController: IStageController
        get() = _stageController
    private lateinit var _stageController: StageController
    override val sfuUtils: IDyteSFUUtils
        get() = _sfuUtils
    /**
     * Set in doInit to a DyteHive when useHive is true, otherwise to the platform's
     * mediaSoupUtils. The hive branch later relies on this when it casts to IDyteHive.
     */
    internal lateinit var _sfuUtils: IDyteSFUUtils
    override val tracer: IDyteTracer = DyteTracer(this)

    /**
     * Read from the feature flags during init; only true selects the hive SFU.
     */
    internal var useHive: Boolean? = null
    private lateinit var featureFlagService: FeatureFlagService

    /**
     * Delegates through selfController, so it is readable only after doInit has built the self
     * controller.
     */
    override val self: DyteSelfParticipant
        get() = selfController.self
    override val meetingParticipant: DyteRoomParticipants
        get() = participantController.meetingRoomParticipants
    /**
     * These feature facades are assigned in doInit after every controller is constructed and
     * before any controller's init runs.
     */
    override lateinit var chat: DyteChat
        private set
    override lateinit var recording: DyteRecording
        private set
    override lateinit var polls: DytePoll
        private set
    override lateinit var meta: DyteMeta
        private set
    override lateinit var plugins: DytePlugins
        private set
    override lateinit var webinar: DyteWebinar
        private set
    override lateinit var liveStream: DyteLiveStream
        private set

    override suspend fun init(dyteMeetingInfo: DyteMeetingInfo) {
        // MeetingConfig carries only the two media flags. _init later uses them to decide which
        // permissions to request.
        val meetingInfo = MeetingInfo(
            dyteMeetingInfo.authToken, MeetingConfig(
                dyteMeetingInfo.enableAudio, dyteMeetingInfo.enableVideo
            )
        )
        // Only this overload copies roomName into MeetingInfo; the V2 overload passes auth token,
        // media flags and base URL.
        meetingInfo.roomName = dyteMeetingInfo.roomName
        meetingInfo.baseUrl = dyteMeetingInfo.baseUrl
        _init(meetingInfo)
    }

    override suspend fun init(dyteMeetingInfoV2: DyteMeetingInfoV2) {
        // Builds the MeetingInfo in one expression; apply sets baseUrl before _init reads it.
        _init(
            MeetingInfo(
                dyteMeetingInfoV2.authToken, MeetingConfig(
                    dyteMeetingInfoV2.enableAudio, dyteMeetingInfoV2.enableVideo
                )
            ).apply { baseUrl = dyteMeetingInfoV2.baseUrl }
        )
    }

    /**
     * Fires the start event, validates meta, asks for the permissions not yet granted, then runs
     * doInit. Any failure fires OnMeetingRoomInitFailed and is thrown on to the caller.
     */
    private suspend fun _init(meetingInfo: MeetingInfo) {
        try {
            // The platform helpers come first: the event controller posts through them.
            _platformUtilsProvider.init(this)
            _platformUtilsProvider.platformUtils.listenForCrashes()
            // Fires before the token is validated, so a listener can see InitStarted followed
            // directly by InitFailed.
            eventController.triggerEvent(DyteEventType.OnMeetingRoomInitStarted)
            _metaController = MetaController(meetingInfo, this)
            try {
                // Any exception from meta initialization is replaced by an
                // IllegalArgumentException with a fixed message. The outer catch then reports that
                // exception and rethrows it.
                _metaController.init()
            } catch (exception: Exception) {
                throw IllegalArgumentException("Invalid auth token")
            }
            // The permission controller has to exist before the checks below, and the logger
            // before doInit, which logs through loggerController.
            _permissionController = PermissionController(this)
            _permissionController.init()
            _loggerController = LoggerController(this)
            _loggerController.init()
            // Only permissions that are not yet granted are requested. Either answer continues
            // into doInit, so a denied permission does not stop joining; it only affects media.
            val askVideo = meetingInfo.config.enableVideo &&
                    !_permissionController.isPermissionGrated(PermissionType.CAMERA)
            val askAudio = meetingInfo.config.enableAudio &&
                    !_permissionController.isPermissionGrated(PermissionType.MICROPHONE)
            if (askVideo || askAudio) {
                // Turns the two callbacks into a suspension point. Whichever callback runs
                // completes the deferred, and await suspends until one of them has run.
                val answered = CompletableDeferred<Unit>()
                _permissionController.askPermissions(askAudio, askVideo, {
                    loggerController.traceLog("permissions granted")
                    answered.complete(Unit)
                }, {
                    loggerController.traceLog("permissions not granted")
                    answered.complete(Unit)
                })
                answered.await()
            }
            doInit()
        } catch (e: Exception) {
            eventController.triggerEvent(DyteEventType.OnMeetingRoomInitFailed(e))
            // A failure before LoggerController is assigned, such as an invalid auth token, skips
            // the error trace; the failure event and rethrow still happen.
            if (::_loggerController.isInitialized) loggerController.traceError("do init crashed " + e.message)
            throw e
        }
    }

    private suspend fun doInit() {
        _platformUtilsProvider.logger.enableLogger(true)
        _connectionController = ConnectionController(this@Controller)
        // Reads baseUrl, authToken, roomName, peerId and isV2AuthToken from the meta controller
        // that metaController.init filled in _init.
        _apiClient = with(metaController) {
            ApiClient(baseUrl, authToken, roomName, peerId, isV2AuthToken)
        }
        // Preset and self controllers take the participant info as a constructor argument, so it
        // must come before them.
        val participantInfo = apiClient.getParticipantInfo()
        _metaController.setParticipantInfo(participantInfo)
        // From here on, logs carry the organization id and room name.
        loggerController.setPostInitInfo(participantInfo.organizationId, metaController.roomName)
        // The feature flag service is out of reach here: its call fails and every flag keeps its
        // default (room-node chat, mediasoup).
        featureFlagService = FlagsmithService(loggerController, "", HttpClient())
        // Peer id is the flag identity; the map gives the attributes flags may be evaluated
        // against.
        featureFlagService.initializeWithUserContext(
            metaController.peerId, mapOf(
                "entity" to participantInfo.organizationId,
                "clientId" to participantInfo.clientSpecificId,
                "roomName" to metaController.roomName,
                "sdkVersion" to BuildKonfig.sdkVersion,
                "osName" to _platformUtilsProvider.platformUtils.getOsName(),
                "osVersionName" to _platformUtilsProvider.platformUtils.osVersion,
            )
        )
        useHive = featureFlagService.isFeatureEnabled(FLAG_USE_HIVE)
        // Mirrors the flag into meta as a plain Boolean, with null counted as false, for
        // controllers that read it from there.
        _metaController.isHive = useHive == true
        // The socket service is told which mode it runs in; the same useHive value also chooses
        // the host handler, recording controller, SFU utils and room node controller below.
        _socketService = with(metaController) {
            DefaultSocketService(baseUrl, peerId, roomName, authToken, useHive == true)
        }
        _socketMessageResponseParser = SocketMessageResponseParser()
        // Created in both modes, because the chat, host and non-hive recording paths are handed
        // this room-node socket.
        _socketController = RoomNodeSocketService(this@Controller)
        _mediaSoupController = MediaSoupController(this@Controller)
        _presetController = PresetController(participantInfo, this@Controller)
        // The participant lists show the waitlist controller's waiting peers, so it comes first.
        _waitlistController = WaitlistController(this@Controller)
        _participantController = ParticipantController(this@Controller)
        _selfController = SelfController(participantInfo, this@Controller)
        // The chat handler receives both sockets plus a server choice taken from a flag value.
        _chatController = ChatController(
            this@Controller,
            DefaultChatSocketHandler(
                featureFlagService.getConfigValue(FLAG_CHAT_SOCKET_SERVER), socketController,
                socketService, metaController, loggerController, platformUtilsProvider,
                socketMessageResponseParser
            ),
            PresignedUrlApiService(metaController.baseUrl)
        )
        _hostController = HostController(
            this@Controller,
            HostSocketHandlerFactory().create(useHive == true, socketService, socketController, loggerController)
        )
        // Each doInit call creates a new single-thread context named DyteRecording, which the
        // chosen recording controller runs on.
        val recordingScope = CoroutineScope(newSingleThreadContext("DyteRecording"))
        _recordingController = if (useHive == true) {
            // The recording permission is passed as a value taken once here, from the preset built
            // with participantInfo.
            RecordingSocketServiceController(this@Controller, _apiClient, presetController.canRecord(), _socketService, recordingScope)
        } else {
            RecordingRoomNodeController(this@Controller, _apiClient, presetController.canRecord(), _socketController, recordingScope)
        }
        _pollController = PollController(this@Controller, PollsSocketHandler(this@Controller))
        _webinarController = WebinarController(this@Controller)
        _stageController = StageController(StageSocketHandler(socketService, this@Controller), this@Controller)
        _liveStreamController = LiveStreamController(this@Controller, socketService)
        // Two flag values choose the plugins implementation and its server; the join event manager
        // is shared so plugins can react when joinRoom publishes.
        _pluginsController = PluginsControllerFactory().create(
            featureFlagService.getConfigValue(FLAG_PLUGIN_SOCKET_SERVER),
            featureFlagService.getConfigValue(FLAG_V1_PLUGINS), socketService, joinRoomEventManager, this@Controller
        )
        _sfuUtils = if (useHive == true) DyteHive(this@Controller) else _platformUtilsProvider.mediaSoupUtils
        // All controllers are constructed before any of them is initialized, so an init may reach
        // any sibling through the container.
        recording = DyteRecording(this@Controller)
        polls = DytePoll(this@Controller)
        meta = DyteMeta(this@Controller)
        plugins = DytePlugins(this@Controller)
        webinar = DyteWebinar(this@Controller)
        chat = DyteChat(this@Controller)
        liveStream = DyteLiveStream(this@Controller)
        // Initialization starts with mediasoup, then permissions, connection and the room-node
        // socket, so controllers initialized later find them ready.
        _mediaSoupController.init()
        _permissionController.init()
        _connectionController.init()
        // Room node data is fetched from the API here and handed to the socket controller before
        // it connects.
        _socketController.init(apiClient.getRoomNodeData())
        _presetController.init()
        _participantController.init()
        _selfController.init()
        _chatController.init()
        _hostController.init()
        _webinarController.init()
        _waitlistController.init()
        _stageController.init()
        _recordingController.init()
        _pluginsController.init()
        // Platform media setup is done on the Main dispatcher. It needs the self and mediasoup
        // controllers to be initialized first.
        withContext(Dispatchers.Main) {
            DoInitSfuInit(this@Controller).run()
            DoInitMediaUtilsInit(this@Controller).run()
        }
        _roomNodeController = if (useHive == true) {
            HiveController(this@Controller, _sfuUtils as IDyteHive,
                DefaultHiveNodeSocketHandler(sockratesSocketService, BaseApiService.json, metaController, apiClient))
        } else {
            RoomNodeController(this@Controller)
        }
        _roomNodeController.init()
        // This connect is not awaited; only the room-node socket's Connected event gates
        // completion below.
        socketService.connect()
        // The live stream controller is initialized after the socket service has started
        // connecting.
        _liveStreamController.init()
        // The room-node socket connects last; init is completed when its connect event fires.
        val connected = CompletableDeferred<Unit>()
        // The listener is registered before connect so an early Connected event is not missed. It
        // stays registered, and later Connected events are no-ops because a CompletableDeferred
        // completes only once.
        socketController.addConnectionListener(SocketConnectionEventListener {
            if (it == SocketConnectionEvent.Connected) connected.complete(Unit)
        })
        _socketController.connect()
        // If Connected never arrives, init stays suspended here and neither the completed nor the
        // failed event fires.
        connected.await()
        eventController.triggerEvent(DyteEventType.OnMeetingRoomInitCompleted)
    }

    /**
     * The camera and microphone grants are copied into self before the room node joins, so the
     * join reflects the current media permissions.
     */
    override suspend fun joinRoom() {
        self._cameraPermissionGranted = permissionController.isPermissionGrated(PermissionType.CAMERA)
        self._microphonePermissionGranted = permissionController.isPermissionGrated(PermissionType.MICROPHONE)
        try {
            // The join event manager publishes only after the room node join returns. A throw
            // skips publish, fires OnMeetingRoomJoinFailed and rethrows.
            roomNodeController.joinRoom()
            joinRoomEventManager.publish()
        } catch (e: Exception) {
            eventController.triggerEvent(DyteEventType.OnMeetingRoomJoinFailed(e))
            throw e
        }
    }

    /**
     * Converts the suspending join into callbacks. The failure callback gets no exception, but the
     * inner joinRoom has already fired OnMeetingRoomJoinFailed. onRoomJoined runs outside the try,
     * so its own exceptions reach the caller.
     */
    override suspend fun joinRoom(onRoomJoined: () -> Unit, onRoomJoinFailed: () -> Unit) {
        try {
            joinRoom()
        } catch (e: Exception) {
            onRoomJoinFailed()
            return
        }
        onRoomJoined()
    }

    /**
     * Media is torn down before the sockets disconnect. Leave-started and leave events bracket
     * both steps.
     */
    override suspend fun leaveRoom() {
        // Nothing here catches exceptions. A throw in any step skips the remaining steps and the
        // final OnMeetingRoomLeave event.
        eventController.triggerEvent(DyteEventType.OnMeetingRoomLeaveStarted)
        roomNodeController.leaveRoom()
        platformUtilsProvider.mediaUtils.dispose()
        socketService.disconnect()
        _socketController.disconnect()
        eventController.triggerEvent(DyteEventType.OnMeetingRoomLeave)
    }

    /**
     * Drops the views, the plugins controller's thread and every listener; the client is not used
     * after this.
     */
    override suspend fun release() {
        // The first and last steps use fields that always exist. The isInitialized guard lets
        // release run even when init failed before the plugins controller was built.
        platformUtilsProvider.videoUtils.destroyAll()
        if (::_pluginsController.isInitialized) _pluginsController.release()
        _eventController.dispose()
    }

    /**
     * Keys passed to featureFlagService; only FLAG_USE_HIVE is read as an on/off flag, the rest
     * are read as config values.
     */
    private companion object {
        const val FLAG_USE_HIVE = "use_hive"
        const val FLAG_CHAT_SOCKET_SERVER = "chat_socket_server"
        const val FLAG_PLUGIN_SOCKET_SERVER = "plugin_socket_server"
        const val FLAG_V1_PLUGINS = "v1_plugins"
    }
}
