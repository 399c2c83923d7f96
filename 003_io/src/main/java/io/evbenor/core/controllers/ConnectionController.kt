/*
 * Tracks the call's phase from connect and leave callbacks, and uses it to decide whether socket
 * or transport state changes should end the meeting. When a teardown condition matches, it fires
 * the room-disconnected event, then disconnects the socket, leaves the media call and disposes the
 * event controller, in that order.
 */
package io.evbenor.core.controllers

internal class ConnectionController(
    controllerContainer: IControllerContainer,
) : BaseController(controllerContainer),
    IConnectionController {
    /**
     * Starts at None, so "failed" transports and socket errors are ignored until onCallConnected
     * runs, while "disconnected" still tears down.
     */
    private var callState: CallState = CallState.None
    override fun init() {
    }

    override fun onSocketStateChanged(socketState: String) {
        // Every socket state other than "error" is dropped here.
        if (socketState == "error") {
            handleSocketError(socketState)
        }
    }

    override fun onSendTransportStateChanged(state: String) {
        handleTransportStateUpdated(state)
    }

    override fun onReceiveTransportStateChanged(state: String) {
        handleTransportStateUpdated(state)
    }

    override fun onCallConnected() {
        callState = CallState.Connected
    }

    override fun onCallLeft() {
        // Once Disconnected, later "disconnected" transport states no longer trigger a teardown.
        callState = CallState.Disconnected
    }

    private fun handleTransportStateUpdated(newState: String) {
        // "disconnected" tears down unless the call was already left. "failed" does so only once
        // the call is Connected.
        if ((newState == "disconnected" && callState != CallState.Disconnected) ||
            (newState == "failed" && callState == CallState.Connected)
        ) {
            controllerContainer.getEventController()
                .triggerEvent(DyteEventType.OnMeetingRoomDisconnected)
            // The event is triggered before this call because closeConnections disposes the event
            // controller last.
            closeConnections()
        }
    }

    private fun handleSocketError(newState: String) {
        if (newState == "error" && callState == CallState.Connected) {
            controllerContainer.getEventController()
                .triggerEvent(DyteEventType.OnMeetingRoomDisconnected)
            closeConnections()
        }
    }

    private fun closeConnections() {
        controllerContainer.getSocketController().disconnect()
        controllerContainer.getPlatformUtilsProvider().getMediaSoupUtils().leaveCall()
        controllerContainer.getEventController().dispose()
    }
}
