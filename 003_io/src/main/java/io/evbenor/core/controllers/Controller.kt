package io.evbenor.core.controllers

import io.evbenor.core.listeners.DyteCameraEventsListener
import io.evbenor.core.listeners.DyteMeetingRoomEventsListener
import io.evbenor.core.listeners.DyteParticipantEventsListener
import io.evbenor.core.listeners.DyteSelfEventsListener
import io.evbenor.core.models.DyteChat
import io.evbenor.core.models.DyteMeetingInfo
import io.evbenor.core.models.DyteMeetingInfoV2
import io.evbenor.core.models.DyteMeta
import io.evbenor.core.models.DytePlugins
import io.evbenor.core.models.DytePoll
import io.evbenor.core.models.DyteRecording
import io.evbenor.core.models.DyteRoomParticipants
import io.evbenor.core.models.DyteSelfParticipant
import io.evbenor.core.models.DyteWebinar
import io.evbenor.core.network.ApiClient
import io.evbenor.core.network.IApiClient
import io.evbenor.core.observability.ILoggerController
import io.evbenor.core.observability.LoggerController
import io.evbenor.core.platform.IDytePlatformUtilsProvider
import io.evbenor.core.socket.ISocketMessageResponseParser
import io.evbenor.core.socket.SocketMessageResponseParser
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

/**
 * Owns every controller and hands itself to each one as the container. Nearly all members are
 * lateinit and only get set by init, so reading them earlier throws
 * UninitializedPropertyAccessException.
 */
internal class Controller(private val _platformUtilsProvider: IDytePlatformUtilsProvider) :
    IController, IControllerContainer {

    override val platformUtilsProvider: IDytePlatformUtilsProvider
        get() = _platformUtilsProvider
    override val chatController: IChatController
        get() = _chatController
    private lateinit var poll: DytePoll

    private lateinit var _chatController: ChatController
    override val participantController: IParticipantController
        get() = _participantController
    private lateinit var _participantController: ParticipantController
    override val pollsController: IPollController
        get() = _pollController
    private lateinit var _pollController: PollController
    override lateinit var meta: DyteMeta
        private set

    override val metaController: IMetaController
        get() = _metaController
    private lateinit var _metaController: MetaController
    override val selfController: ISelfController
        get() = _selfController
    private lateinit var _selfController: SelfController
    override val roomNodeController: IRoomNodeController
        get() = _roomNodeController
    private lateinit var _roomNodeController: RoomNodeController
    override val presetController: IPresetController
        get() = _presetController
    private lateinit var _presetController: PresetController
    override val hostController: IHostController
        get() = _hostController
    private lateinit var _hostController: HostController
    override val apiClient: IApiClient
        get() = _apiClient
    private lateinit var _apiClient: ApiClient
    override val socketController: ISocketController
        get() = _socketController
    private lateinit var _socketController: SocketController
    override val eventController: IEventController
        get() = _eventController
    /**
     * Built eagerly, unlike the other controllers, so events can be fired and listeners added
     * before init runs.
     */
    private val _eventController = EventController(this)
    override val connectionController: IConnectionController
        get() = _connectionController
    /**
     * Built here, then replaced with a new instance in doInit before its init is called.
     */
    private var _connectionController = ConnectionController(this)

    /**
     * Runs after the initializers above it, in declaration order, so _eventController is already
     * set here.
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
    override lateinit var recording: DyteRecording
        private set
    override val permissionController: IPermissionController
        get() = _permissionController
    private lateinit var _permissionController: PermissionController
    override val pluginsController: IPluginsController
        get() = _pluginsController
    private lateinit var _pluginsController: PluginsController
    override lateinit var plugins: DytePlugins
        private set
    override val loggerController: ILoggerController
        get() = _loggerController
    private lateinit var _loggerController: LoggerController
    override val mediaSoupController: IMediaSoupController
        get() = _mediaSoupController
    private lateinit var _mediaSoupController: MediaSoupController
    override val webinarController: IWebinarController
        get() = _webinarController
    private lateinit var _webinarController: WebinarController
    override lateinit var webinar: DyteWebinar
        private set

    override fun init(dyteMeetingInfo: DyteMeetingInfo) {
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

    override fun init(dyteMeetingInfoV2: DyteMeetingInfoV2) {
        _init(
            MeetingInfo(
                dyteMeetingInfoV2.authToken, MeetingConfig(
                    dyteMeetingInfoV2.enableAudio, dyteMeetingInfoV2.enableVideo
                )
            ).apply { baseUrl = dyteMeetingInfoV2.baseUrl }
        )
    }

    /**
     * Runs the synchronous part of setup. It fires the start event, validates meta, then asks for
     * permissions. The rest continues in doInit from the permission callbacks.
     */
    fun _init(meetingInfo: MeetingInfo) {
        try {
            _platformUtilsProvider.platformUtils.listenForCrashes()
            eventController.triggerEvent(DyteEventType.OnMeetingRoomInitStarted)
            _platformUtilsProvider.init(this)
            _metaController = MetaController(meetingInfo, this)
            // Any exception from meta init is reported as an invalid auth token, and setup stops
            // without asking for permissions.
            try {
                _metaController.init()
            } catch (exception: Exception) {
                // the logger is only set up further below
                if (::_loggerController.isInitialized) loggerController.traceWarning("Invalid auth token")
                eventController.triggerEvent(
                    DyteEventType.OnMeetingRoomInitFailed(
                        IllegalArgumentException("Invalid auth token")
                    )
                )
                return
            }
            // The permission controller has to exist before the checks below, and the logger
            // before the permission callbacks, which log through loggerController.
            _permissionController = PermissionController(this)
            _permissionController.init()
            _loggerController = LoggerController(this)
            _loggerController.init()
            // Only permissions that are not yet granted are requested. With both media flags off,
            // or everything granted, the list is empty.
            val permissionsToAsk = ArrayList<PermissionType>()

            if (meetingInfo.config.enableVideo) {
                val isGranted =
                    _permissionController.isPermissionGrated(PermissionType.CAMERA)
                if (!isGranted) permissionsToAsk.add(PermissionType.CAMERA)
            }
            if (meetingInfo.config.enableAudio) {
                val isGranted =
                    _permissionController.isPermissionGrated(PermissionType.MICROPHONE)
                if (!isGranted) permissionsToAsk.add(PermissionType.MICROPHONE)
            }
            // Both callbacks continue into doInit, so a denied permission does not stop joining;
            // it only affects media later.
            _permissionController.askPermissions(permissionsToAsk, {
                loggerController.traceLog("permissions granted")

                doInit(meetingInfo)
            }, {
                loggerController.traceLog("permissions not granted")
                doInit(meetingInfo)
            })
        } catch (e: Exception) {
            eventController.triggerEvent(
                DyteEventType.OnMeetingRoomInitFailed(e)
            )
        }
    }

    private fun doInit(meetingInfo: MeetingInfo) {
        // The rest of setup runs on the IO thread. runBlocking keeps that thread busy until every
        // step, including the Main-thread switch below, has finished.
        _platformUtilsProvider.platformUtils.runOnIoThread {
            runBlocking {
                    try {
                        _platformUtilsProvider.logger.enableLogger(true)
                        _connectionController = ConnectionController(this@Controller)
                        _apiClient = with(metaController) {
                            ApiClient(baseUrl, authToken, roomName, peerId, isV2AuthToken)
                        }
                        // Blocks until the participant info arrives. Preset and self controllers
                        // take it as a constructor argument, so it must come before them.
                        val participantInfo = runBlocking(Dispatchers.Default) {
                            apiClient.getParticipantInfo()
                        }
                        loggerController.setOrgId(participantInfo.organizationId)
                        _metaController.setParticipantInfo(participantInfo)
                        _mediaSoupController = MediaSoupController(this@Controller)
                        _presetController = PresetController(participantInfo, this@Controller)
                        _socketController = SocketController(this@Controller)
                        _participantController = ParticipantController(this@Controller)
                        _selfController = SelfController(participantInfo, this@Controller)
                        _chatController = ChatController(this@Controller)
                        _pollController = PollController(this@Controller)
                        _hostController = HostController(this@Controller)
                        _recordingController = RecordingController(this@Controller)
                        _pluginsController = PluginsController(this@Controller)
                        _webinarController = WebinarController(this@Controller)
                        // All controllers are constructed before any of them is initialized, so an
                        // init may reach any sibling through the container. Plugins are
                        // initialized first, before the model objects are built.
                        _pluginsController.init()
                        recording = DyteRecording(this@Controller)
                        poll = DytePoll(this@Controller)
                        meta = DyteMeta(this@Controller)
                        plugins = DytePlugins(this@Controller)
                        webinar = DyteWebinar(this@Controller)
                        _mediaSoupController.init()
                        // Called a second time, now that the rest of the controllers exist.
                        _permissionController.init()
                        _connectionController.init()
                        _socketController.init()
                        _presetController.init()
                        _participantController.init()
                        _selfController.init()
                        _chatController.init()
                        _pollController.init()
                        _hostController.init()
                        _webinarController.init()
                        _recordingController.init()
                        // Platform media setup is done on the Main dispatcher. It needs the
                        // mediasoup controller to be initialized first.
                        withContext(Dispatchers.Main) {
                            _platformUtilsProvider.mediaSoupUtils.init(this@Controller)
                            _platformUtilsProvider.mediaUtils.init()
                        }
                        // The parser and the room node controller must be ready before the socket
                        // connects, because incoming messages go through them.
                        _socketMessageResponseParser = SocketMessageResponseParser()
                        _roomNodeController = RoomNodeController(this@Controller)
                        _roomNodeController.init()
                        // The socket connects last, once every controller is initialized.
                        socketController.connect()
                    } catch (e: Exception) {
                        // Any failure in this block is reported as an init failure. The logger was
                        // set in _init, so traceError is available here.
                        eventController.triggerEvent(
                            DyteEventType.OnMeetingRoomInitFailed(
                                e
                            )
                        )
                        loggerController.traceError("do init crashed " + e.message)
                    }
                }
        }

    }

    /**
     * Runs on the IO thread. Self permissions are processed before the room node joins, so the
     * join reflects the current media permissions.
     */
    override fun joinRoom() {
        _platformUtilsProvider.platformUtils.runOnIoThread {
                permissionController.processPermissionForSelf()
            roomNodeController.joinRoom()
        }
    }

    /**
     * Media is torn down before the socket disconnects. Leave-started and leave events bracket
     * both steps on the caller's thread.
     */
    override fun leaveRoom() {
        eventController.triggerEvent(DyteEventType.OnMeetingRoomLeaveStarted)
        platformUtilsProvider.mediaSoupUtils.leaveCall()
        socketController.disconnect()
        eventController.triggerEvent(DyteEventType.OnMeetingRoomLeave)
    }

    /**
     * Valid only after doInit has created selfController.
     */
    override fun getSelf(): DyteSelfParticipant {
        return selfController.self
    }

    override fun addMeetingRoomEventsListener(meetingRoomEventsListener: DyteMeetingRoomEventsListener) {
        eventController.addRoomEventListener(meetingRoomEventsListener)
    }

    override fun removeMeetingRoomEventsListener(meetingRoomEventsListener: DyteMeetingRoomEventsListener) {
        eventController.removeRoomEventListener(meetingRoomEventsListener)
    }

    override fun addSelfEventsListener(selfEventsListener: DyteSelfEventsListener) {
        eventController.addSelfEventListener(selfEventsListener)
    }

    override fun removeSelfEventsListener(selfEventsListener: DyteSelfEventsListener) {
        eventController.removeSelfEventListener(selfEventsListener)
    }

    override fun addParticipantEventsListener(participantEventsListener: DyteParticipantEventsListener) {
        eventController.addParticipantEventListener(participantEventsListener)
    }

    override fun removeParticipantEventsListener(participantEventsListener: DyteParticipantEventsListener) {
        eventController.removeParticipantEventListener(participantEventsListener)
    }

    override fun addCameraEventsListener(cameraEventsListener: DyteCameraEventsListener) {
        eventController.addCameraEventListener(cameraEventsListener)
    }

    override fun removeCameraEventsListener(cameraEventsListener: DyteCameraEventsListener) {
        eventController.removeCameraEventListener(cameraEventsListener)
    }

    override fun getMeetingParticipant(): DyteRoomParticipants {
        return participantController.getMeetingRoomParticipants()
    }

    override fun getChat(): DyteChat {
        return chatController.dyteChat
    }

    /**
     * poll is set only in doInit, so this throws if called before setup finishes.
     */
    override fun getPolls(): DytePoll {
        return this.poll
    }
}
