/*
 * Contract for an event-numbered socket connection: suspending connect, disconnect, send and
 * request/response calls, plus per-event subscriptions and connection-state listeners.
 */
package io.evbenor.core.socket.socketservice

import java.util.concurrent.CancellationException

interface SocketService {
  suspend fun connect()

  suspend fun disconnect()

  suspend fun send(event: Int, payload: ByteArray?, messageId: String? = null)

  /**
   * A null messageId lets the implementation generate one. The result may be null, and a timeout
   * surfaces as ResponseTimeoutException.
   */
  @Throws(ResponseTimeoutException::class, CancellationException::class)
  suspend fun requestResponse(event: Int, payload: ByteArray?, messageId: String? = null): ByteArray?

  fun subscribe(event: Int, listener: SocketServiceEventListener)

  fun unsubscribe(event: Int, listener: SocketServiceEventListener)

  fun addConnectionStateListener(listener: SocketServiceConnectionStateListener)

  fun removeConnectionStateListener(listener: SocketServiceConnectionStateListener)
}
