/*
 * A callback that receives each socket connection event as it arrives.
 */
package io.evbenor.core.controllers

import io.evbenor.core.socket.SocketConnectionEvent

internal interface SocketConnectionEventListener {
    fun onConnectionEvent(event: SocketConnectionEvent)
}
