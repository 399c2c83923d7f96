/*
 * Callback for connection events, invoked on the manager's single event thread.
 */
package io.evbenor.core.controllers

internal interface SocketConnectionListener {
    fun onConnectionEvent(event: SocketConnectionEvent)
}
