/*
 * Reacts to socket and transport state callbacks by writing trace logs. Send and receive transport
 * changes both go to one shared handler. A private teardown routine stops the socket, the socket
 * service, the SFU call and the event controller.
 */
package io.evbenor.core.controllers

import kotlinx.coroutines.launch

internal class ConnectionController(controllerContainer: IControllerContainer) :
    BaseController(controllerContainer), IConnectionController {
    override fun onSocketStateChanged(socketState: String) {
        controllerContainer.loggerController.traceLog("socket state changed $socketState")
    }

    override fun onSendTransportStateChanged(state: String) {
        controllerContainer.loggerController.traceLog("send transport state updated $state")
        // The send and receive paths share this handler, so any state handling added there applies
        // to both transports.
        handleTransportStateUpdated(state)
    }

    override fun onReceiveTransportStateChanged(state: String) {
        controllerContainer.loggerController.traceLog("receive transport state updated $state")
        handleTransportStateUpdated(state)
    }

    private fun handleTransportStateUpdated(newState: String) {
    }

    private fun closeConnections() {
        // All teardown steps run inside one launched coroutine, so each call begins after the one
        // before it returns, and the event controller is disposed last.
        serialScope.launch {
            controllerContainer.loggerController.traceWarning("close connections")
            controllerContainer.socketController.disconnect()
            controllerContainer.socketService.disconnect()
            controllerContainer.sfuUtils.leaveCall()
            controllerContainer.eventController.dispose()
        }
    }


}
