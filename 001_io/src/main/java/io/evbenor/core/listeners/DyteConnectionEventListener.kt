package io.evbenor.core.listeners

/**
 * Provides event triggered  in connection information of room
 */
interface DyteConnectionEventListener: ExternalEventListener {

    /**
     * Called whenever meeting room is disconnected
     * This method is called before [onConnectingToMeetingRoom], [onReconnectingToMeetingRoom] and [onRemovedFromMeeting]
     */
    fun onMeetingRoomDisconnected() {}

    /**
     * Called after [joinMeeting] method is called and authorization is successful
     */
    fun onConnectingToMeetingRoom() {}

    /**
     * Called when meeting room is connected.
     * This call happens after [onConnectingToMeetingRoom]
     */
    fun onConnectedToMeetingRoom() {}

    /**
     * Called when meeting room is disconnected.
     * This call happens before [onReconnectingToMeetingRoom]
     */
    fun onDisconnectedFromMeetingRoom() {}

    /**
     * Called when meeting could not connect to meeting room.
     * This could be for several reason, for example, if room name is missing and connection is not available
     * unable to verify token etc.
     * This call happens before [onReconnectingToMeetingRoom]
     */
    fun onMeetingRoomConnectionFailed() {}

    /**
     * Called when meeting is trying to connect again after failed [onMeetingRoomConnectionFailed] call.
     * This call happens after [onDisconnectedFromMeetingRoom] has been called.
     */
    fun onReconnectingToMeetingRoom() {}

    /**
     * Called after [onReconnectingToMeetingRoom] method is called and authorization is successful.
     */
    fun onReconnectedToMeetingRoom() {}

    /**
     * Called when meeting room could not reconnect, if,
     * User is already removed from meeting,
     */

    fun onMeetingRoomReconnectionFailed() {}
}
