/*
 * Callback contract that delivers connection changes as SocketServiceConnectionState values.
 */
package io.evbenor.core.socket.socketservice

interface SocketServiceConnectionStateListener {
    fun onConnectionStateChanged(newState: SocketServiceConnectionState)
}
