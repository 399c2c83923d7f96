/*
 * Callback for socket connection changes; as a fun interface, a lambda can implement it.
 */
package io.evbenor.core.socket

fun interface SocketConnectionEventListener {

    fun onConnectionEvent(event: SocketConnectionEvent)
}
