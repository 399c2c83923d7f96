package io.evbenor.core.socket.socketservice

/**
 * Implementations get the raw payload bytes and must decode them themselves.
 */
fun interface SocketServiceEventListener {
    /**
     * The listener function invoked when a new event is received by the [SocketService].
     * The `eventId` and `payload` may be `null`.
     */
    fun onEvent(
        event: Int,
        eventId: String?,
        payload: ByteArray?
    )
}
