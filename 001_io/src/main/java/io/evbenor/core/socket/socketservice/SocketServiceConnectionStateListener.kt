package io.evbenor.core.socket.socketservice

/**
 * Receives states already mapped by createFromSockratesConnectionState.
 */
internal interface SocketServiceConnectionStateListener {
    fun onConnectionStateChanged(newState: SocketServiceConnectionState)
}
