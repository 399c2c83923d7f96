/*
 * Handlers are registered once, inside the Socket constructor, before any connect.
 */
package io.evbenor.core.socket

/**
 * Registers handlers while a [Socket] is built.
 */
interface SocketBuilder {
    fun <T> on(event: SocketEvent<T>, action: (T) -> Unit)

    /**
     * For a server event: the message as text, and the ack to answer it with.
     */
    fun on(event: String, action: (message: String, ack: OnDone) -> Unit)
}
