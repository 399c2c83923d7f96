/*
 * Chooses the plugin controller from a server setting. The exact string "socket-service" selects
 * the socket-service controller, which is given a socket handler and the meeting's title, room
 * name and org id. Any other value selects the room-node controller, which uses the socket
 * controller and the response parser. Both controllers get the v1 plugin id set and a lenient Json
 * configuration.
 */
package io.evbenor.core.plugins

import io.evbenor.core.controllers.IControllerContainer
import io.evbenor.core.events.JoinRoomEventReceiver
import io.evbenor.core.plugins.roomnode.RoomNodePluginsController
import io.evbenor.core.plugins.socketservice.DefaultPluginsSocketHandler
import io.evbenor.core.plugins.socketservice.SocketServicePluginsController
import io.evbenor.core.socket.socketservice.SocketService
import kotlinx.serialization.json.Json

class PluginsControllerFactory {
    fun create(
        pluginSocketServer: String,
        v1PluginsConfig: String,
        socketService: SocketService,
        joinRoomEventReceiver: JoinRoomEventReceiver,
        controllerContainer: IControllerContainer
    ): PluginsController {
        // Splits on commas without trimming, so "a, b" gives {"a", " b"}, and repeated ids
        // collapse into one entry.
        val v1Plugins = v1PluginsConfig.split(',').toSet()
        // encodeDefaults writes fields even when they equal their defaults; isLenient accepts
        // relaxed JSON input such as unquoted strings.
        val json = Json {
            encodeDefaults = true
            isLenient = true
        }
        return if (pluginSocketServer == "socket-service") {
            val pluginsSocketHandler = DefaultPluginsSocketHandler(socketService, json)
            SocketServicePluginsController(
                controllerContainer.metaController.meetingTitle,
                controllerContainer.metaController.roomName,
                controllerContainer.metaController.orgId,
                v1Plugins,
                controllerContainer.apiClient,
                pluginsSocketHandler,
                joinRoomEventReceiver,
                controllerContainer
            )
        } else {
            RoomNodePluginsController(
                v1Plugins,
                controllerContainer.apiClient,
                json,
                controllerContainer.socketController,
                controllerContainer.socketMessageResponseParser,
                joinRoomEventReceiver,
                controllerContainer
            )
        }
    }
}
