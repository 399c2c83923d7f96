/*
 * Declares one holder that exposes the meeting core's controllers and shared services as read-only
 * properties, so code given this holder reaches any of the others through it. How and when each
 * instance is built is left to implementations.
 */
package io.evbenor.core.controllers

import io.evbenor.core.network.IApiClient
import io.evbenor.core.observability.ILoggerController
import io.evbenor.core.platform.IDytePlatformUtilsProvider
import io.evbenor.core.socket.ISocketMessageResponseParser

internal interface IControllerContainer {
    val chatController: IChatController
    val participantController: IParticipantController
    val pollsController: IPollController
    val metaController: IMetaController
    val selfController: ISelfController
    val roomNodeController: IRoomNodeController
    val presetController: IPresetController
    val hostController: IHostController
    /**
     * The client, parser, platform utilities and logger sit here beside the controllers, so they
     * are shared through the same holder.
     */
    val apiClient: IApiClient
    val socketController: ISocketController
    val socketMessageResponseParser: ISocketMessageResponseParser
    val platformUtilsProvider: IDytePlatformUtilsProvider
    val recordingController: IRecordingController
    val eventController: IEventController
    val connectionController: IConnectionController
    val permissionController: IPermissionController
    val pluginsController: IPluginsController
    val loggerController: ILoggerController
    val mediaSoupController: IMediaSoupController
    val webinarController: IWebinarController
}
