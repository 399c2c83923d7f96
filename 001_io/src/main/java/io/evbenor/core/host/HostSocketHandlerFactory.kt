/*
 * Chooses the HostSocketHandler implementation: useHive true gives a HostSocketServiceHandler
 * built on the SocketService, and false gives a HostSocketControllerHandler built on the
 * ISocketController. Both dependencies must be passed, even though each call uses only one.
 */
package io.evbenor.core.host

import io.evbenor.core.controllers.ISocketController
import io.evbenor.core.observability.ILoggerController
import io.evbenor.core.socket.socketservice.SocketService

internal class HostSocketHandlerFactory {

    fun create(
        useHive: Boolean,
        socketService: SocketService,
        socketController: ISocketController,
        loggerController: ILoggerController
    ): HostSocketHandler {
        return if (useHive) {
            HostSocketServiceHandler(socketService, loggerController)
        } else {
            HostSocketControllerHandler(socketController, loggerController)
        }
    }
}
