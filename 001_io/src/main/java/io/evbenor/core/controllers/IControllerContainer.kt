/*
 * Declares one access point that exposes each controller, socket service, parser, API client and
 * platform helper as a read-only property. A component holding an IControllerContainer can reach
 * its collaborators without building them itself. Because every member is a val, the
 * implementation alone decides how and when each object is created, and callers cannot replace one
 * through this type. Most members are typed by I-prefixed interfaces, but some, such as
 * socketService and roomNodeSocketService, are typed by names without that prefix.
 */
package io.evbenor.core.controllers

import io.evbenor.core.network.IApiClient
import io.evbenor.core.observability.IDyteTracer
import io.evbenor.core.observability.ILoggerController
import io.evbenor.core.platform.IDytePlatformUtilsProvider
import io.evbenor.core.platform.IDyteSFUUtils
import io.evbenor.core.plugins.PluginsController
import io.evbenor.core.socket.ISocketMessageResponseParser
import io.evbenor.core.socket.RoomNodeSocketService
import io.evbenor.core.socket.socketservice.ISockratesSocketService
import io.evbenor.core.socket.socketservice.SocketService

interface IControllerContainer {

    val chatController: IChatController

    val participantController: IParticipantController

    val pollsController: IPollController

    val metaController: IMetaController

    val selfController: ISelfController

    val roomNodeController: IRoomNodeController

    val presetController: IPresetController

    val hostController: IHostController

    val apiClient: IApiClient

    val socketService: SocketService

    val socketController: ISocketController

    /** socketController and socketService by their classes: the same objects. */
    val roomNodeSocketService: RoomNodeSocketService

    val sockratesSocketService: ISockratesSocketService

    val socketMessageResponseParser: ISocketMessageResponseParser

    val platformUtilsProvider: IDytePlatformUtilsProvider

    val recordingController: IRecordingController

    val eventController: IEventController

    val connectionController: IConnectionController

    val permissionController: IPermissionController

    val loggerController: ILoggerController

    val mediaSoupController: IMediaSoupController

    val webinarController: IWebinarController

    val liveStreamController: ILiveStreamController

    val waitlistController: IWaitlistController

    val sfuUtils: IDyteSFUUtils

    val tracer: IDyteTracer

    /**
     * Typed as PluginsController rather than the IPluginsController interface declared alongside,
     * so code using this property depends on that type's members.
     */
    val pluginsController: PluginsController

    val stageController: IStageController
}
