/*
 * Builds the meeting's DytePlugins from the plugin list the API returns. One comma-separated
 * config string decides which plugins use the room-node protocol; every other plugin uses
 * socket-service. The pluginSocketServer argument picks one of the two controllers, and only that
 * controller's subset of plugins is built. A single coroutine scope and a room-join event adapter
 * are shared between the controller and the returned DytePlugins. The adapter is also registered
 * on the internal event emitter.
 */
package io.evbenor.core.plugins.factory

import io.evbenor.core.controllers.IEventController
import io.evbenor.core.events.EventEmitter
import io.evbenor.core.events.InternalEvents
import io.evbenor.core.feat.DytePlugin
import io.evbenor.core.feat.DytePlugins
import io.evbenor.core.models.DyteRoomParticipants
import io.evbenor.core.models.DyteSelfParticipant
import io.evbenor.core.network.IApiClient
import io.evbenor.core.network.info.PluginPermissions
import io.evbenor.core.network.models.PluginDataResponse
import io.evbenor.core.platform.IDytePlatformUtilsProvider
import io.evbenor.core.plugins.PluginChatSender
import io.evbenor.core.plugins.PluginsController
import io.evbenor.core.plugins.PluginsInternalRoomJoinEventAdapter
import io.evbenor.core.plugins.roomnode.RoomNodePluginsController
import io.evbenor.core.plugins.socketservice.DefaultPluginsSocketHandler
import io.evbenor.core.plugins.socketservice.SocketServicePluginsController
import io.evbenor.core.socket.IRoomNodeSocketService
import io.evbenor.core.socket.ISocketMessageResponseParser
import io.evbenor.core.socket.socketservice.ISockratesSocketService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.newSingleThreadContext
import kotlinx.serialization.json.Json

internal class DytePluginsFactory(
    private val meetingTitle: String,
    private val roomName: String,
    private val organizationId: String,
    private val selfPluginsPermissions: PluginPermissions,
    private val roomNodeSocket: IRoomNodeSocketService,
    private val socketService: ISockratesSocketService,
    private val pluginsApi: IApiClient,
    private val dyteBaseUrl: String,
    private val webViewProvider: IDytePlatformUtilsProvider,
    private val internalEventsEmitter: EventEmitter<InternalEvents>,
    private val socketIoMessageResponseParser: ISocketMessageResponseParser,
    private val pluginChatSender: PluginChatSender,
    private val dyteParticipants: DyteRoomParticipants,
    private val dyteSelfParticipant: DyteSelfParticipant,
    private val flutterNotifier: IEventController
) {
    /**
     * Suspends while the plugin list is fetched. Call it after the self participant's permissions
     * are set, because each plugin's config comes from them.
     */
    suspend fun create(pluginSocketServer: String, v1PluginsConfig: String): DytePlugins {
        // encodeDefaults writes properties that still hold their default values, and isLenient
        // accepts relaxed JSON such as unquoted strings. Whichever controller is picked uses this
        // instance.
        val json = Json {
            encodeDefaults = true
            isLenient = true
        }

        // This one scope goes to both the controller and the returned DytePlugins, so they share
        // one dispatcher thread.
        val coroutineScope = CoroutineScope(newSingleThreadContext("DytePlugins"))

        // Entries are not trimmed. For example, "a, b" gives {"a", " b"}, so a plugin with id "b"
        // would not match and would be treated as a socket-service plugin.
        val v1Plugins = v1PluginsConfig.split(',').toSet()

        // This call is not wrapped in a try block, so any failure here propagates to the caller of
        // create.
        val getPluginsResponse = pluginsApi.getPlugins()
        val getPluginsResponseData = getPluginsResponse.data.plugins
        // Per-plugin configs come from the self participant's plugin permissions, while the
        // controllers receive the selfPluginsPermissions constructor value.
        val dytePluginFactory = DytePluginFactory(
            pluginsApi,
            dyteBaseUrl,
            webViewProvider,
            dyteSelfParticipant.permissions.plugins
        )
        val pluginsInternalRoomJoinEventAdapter = PluginsInternalRoomJoinEventAdapter()
        // Only the exact string "socket-service" picks this branch; any other value, including a
        // different case, falls to room-node. The same string is passed to every plugin built.
        val pluginsController: PluginsController = if (pluginSocketServer == "socket-service") {
            val pluginSocket = DefaultPluginsSocketHandler(
                socketService,
                json
            )

            // For example, with API ids a, b and c and the config "a", this branch gets b and c,
            // and a is dropped.
            val allPlugins = getSocketServicePluginsFromApiResponse(
                getPluginsResponseData,
                v1Plugins,
                dytePluginFactory,
                pluginSocketServer
            )

            SocketServicePluginsController(
                meetingTitle,
                roomName,
                organizationId,
                pluginSocket,
                this.pluginChatSender,
                this.dyteParticipants,
                this.dyteSelfParticipant,
                coroutineScope,
                selfPluginsPermissions,
                pluginsInternalRoomJoinEventAdapter,
                flutterNotifier,
                allPlugins
            )
        } else {
            // With the same example, this branch gets only a, and b and c are dropped.
            val allPlugins: List<DytePlugin> = getRoomNodePluginsFromApiResponse(
                getPluginsResponseData,
                v1Plugins,
                dytePluginFactory,
                pluginSocketServer
            )
            RoomNodePluginsController(
                json,
                roomNodeSocket,
                socketIoMessageResponseParser,
                dyteSelfParticipant.id,
                coroutineScope,
                selfPluginsPermissions,
                pluginsInternalRoomJoinEventAdapter,
                flutterNotifier,
                allPlugins
            )
        }

        // The emitter registers the same adapter instance the controller was given, so internal
        // events reach that controller through it.
        internalEventsEmitter.addListener(pluginsInternalRoomJoinEventAdapter)

        return DytePlugins(
            pluginsController,
            coroutineScope
        )
    }

    private fun getSocketServicePluginsFromApiResponse(
        pluginsResponseData: List<PluginDataResponse>,
        v1Plugins: Set<String>,
        pluginFactory: DytePluginFactory,
        pluginSocketServer: String
    ): List<DytePlugin> {
        // plugins for socket-service are those that are NOT listed in v1Plugins
        val socketServicePluginsResponse = pluginsResponseData.filter {
            // Ids are compared by exact string match against the parsed set.
            !v1Plugins.contains(it.id)
        }
        return getDytePluginsFromApiResponse(
            socketServicePluginsResponse,
            pluginFactory,
            pluginSocketServer
        )
    }

    private fun getRoomNodePluginsFromApiResponse(
        pluginsResponseData: List<PluginDataResponse>,
        v1Plugins: Set<String>,
        pluginFactory: DytePluginFactory,
        pluginSocketServer: String
    ): List<DytePlugin> {
        // plugins for room-node are those that ARE listed in v1Plugins
        val roomNodePluginsResponse = pluginsResponseData.filter {
            // This is the exact complement of the socket-service filter, so every plugin from the
            // API lands in exactly one of the two subsets.
            v1Plugins.contains(it.id)
        }
        return getDytePluginsFromApiResponse(
            roomNodePluginsResponse,
            pluginFactory,
            pluginSocketServer
        )
    }

    /**
     * Makes one DytePlugin per response entry, in the order the API returned them; an empty
     * response gives an empty list. Every plugin shares the same factory, and so the same
     * permission set.
     */
    private fun getDytePluginsFromApiResponse(
        getPluginsApiResponse: List<PluginDataResponse>,
        pluginFactory: DytePluginFactory,
        pluginSocketServer: String
    ): List<DytePlugin> {
        val dytePlugins = mutableListOf<DytePlugin>()
        getPluginsApiResponse.forEach {
            val plugin = pluginFactory.create(
                id = it.id,
                name = it.name,
                description = it.description,
                picture = it.picture,
                `private` = it.`private`,
                staggered = it.staggered,
                baseURL = it.baseURL,
                pluginSocketServer = pluginSocketServer
            )
            dytePlugins.add(plugin)
        }
        return dytePlugins
    }
}
