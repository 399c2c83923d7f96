package io.evbenor.core.controllers

/**
 * joinRoom is the public entry; connectProducerTransport handles a room event.
 */
internal interface IRoomNodeController {
    // public methods.
    fun joinRoom()

    // events to receive.
    fun connectProducerTransport()
}
