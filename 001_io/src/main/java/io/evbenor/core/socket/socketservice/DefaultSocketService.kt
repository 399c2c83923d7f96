/*
 * Wraps a Sockrates websocket client and runs connect, disconnect, send and request/response on
 * the given dispatcher. connect registers one listener that turns Sockrates connection states into
 * SocketServiceConnectionState values and hands incoming messages to subscribers, keyed by event
 * number. Both listener collections live in memory. clear() empties them, and disconnect() calls
 * it. The client URL is built from the base URL, room, peer id, token and hive flag. refreshUrl
 * rebuilds the URL and the client for a new peer id.
 */
package io.evbenor.core.socket.socketservice

import io.evbenor.sockrates.client.RequestResponseFailureReason
import io.evbenor.sockrates.client.Sockrates
import io.evbenor.sockrates.client.SockratesConfiguration
import io.evbenor.sockrates.client.SockratesResult
import io.evbenor.sockrates.client.SockratesWSListener
import io.evbenor.sockrates.client.WebSocketConnectionState

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import kotlin.random.Random

import message.v1.SocketMessage

internal class DefaultSocketService(
  private val baseUrl: String,
  private var peerId: String,
  private val roomName: String,
  private val authToken: String,
  private val useHive: Boolean,
  private val workContext: CoroutineDispatcher = Dispatchers.Default
) : ISockratesSocketService {

  private var url = createSocketServiceUrl(baseUrl, peerId, roomName, authToken, useHive)
  /**
   * The client is created with autoReconnect turned off. refreshUrl replaces it together with url.
   */
  private var wsClient = Sockrates(url, SockratesConfiguration(autoReconnect = false))

  override suspend fun connect() {
    withContext(workContext) {
      wsClient.connect(
        object : SockratesWSListener {
          override fun onConnectionStateChanged(client: Sockrates, newState: WebSocketConnectionState) {
            super.onConnectionStateChanged(client, newState)
            try {
              // Only states that the factory can map reach the listeners.
              val socketServiceConnectionState = SocketServiceConnectionState.createFromSockratesConnectionState(newState)
              notifyConnectionStateListeners(socketServiceConnectionState)
            } catch (_: IllegalArgumentException) {
              // Sockrates states without a SocketService counterpart are ignored
            }
          }

          override fun onMessage(client: Sockrates, message: SocketMessage) {
            super.onMessage(client, message)
            // Runs in the Sockrates callback, not inside withContext, so subscribers are called on
            // whatever thread the client delivers on.
            notifyEventSubscribers(message)
          }
        }
      )
    }
  }

  override suspend fun disconnect() =
    withContext(workContext) {
      wsClient.disconnect()
      // Both listener collections are emptied after every disconnect, so subscribers and state
      // listeners must register again before the next connect.
      clear()
    }

  override suspend fun send(event: Int, payload: ByteArray?, messageId: String?) {
    // Without a messageId, one is generated from the current peerId. For peer "p1" it looks like
    // "p1-3kz0a".
    withContext(workContext) { wsClient.send(event, messageId ?: generateMessageId(peerId), payload) }
  }

  override suspend fun requestResponse(event: Int, payload: ByteArray?, messageId: String?): ByteArray? =
    withContext(workContext) {
      val result = wsClient.requestResponse(event, messageId ?: generateMessageId(peerId), payload)
      // Success yields the response payload, or null if it has none. A timeout throws with the
      // timeout in milliseconds. Not-connected and other failures also return null, so a null
      // result covers both cases.
      when (result) {
        is SockratesResult.Success -> result.value.payload?.toByteArray()
        is SockratesResult.Failure -> {
          when (val reason = result.reason) {
            is RequestResponseFailureReason.ResponseTimeout ->
              throw ResponseTimeoutException("SocketService response timeout after ${reason.timeoutInMillis}ms")

            is RequestResponseFailureReason.SocketNotConnected -> null
            is RequestResponseFailureReason.Other -> null
          }
        }
      }
    }

  /**
   * Maps an event number to the listeners for that event. The set for an event is created on its
   * first subscribe, and a listener added twice is held once.
   */
  private val activeEventListeners: MutableMap<Int, MutableSet<SocketServiceEventListener>> = HashMap()

  override fun subscribe(event: Int, listener: SocketServiceEventListener) {
    val existingEventListeners = activeEventListeners[event]
    if (existingEventListeners == null) {
      val newEventListenersSet: MutableSet<SocketServiceEventListener> = mutableSetOf()
      newEventListenersSet.add(listener)
      activeEventListeners[event] = newEventListenersSet
    } else {
      existingEventListeners.add(listener)
    }
  }

  override fun unsubscribe(event: Int, listener: SocketServiceEventListener) {
    val existingEventListeners = activeEventListeners[event]
    // An emptied set stays in the map. notifyEventSubscribers treats it like a missing entry.
    existingEventListeners?.remove(listener)
  }

  private val connectionStateListeners: MutableSet<SocketServiceConnectionStateListener> = mutableSetOf()

  override fun addConnectionStateListener(listener: SocketServiceConnectionStateListener) {
    connectionStateListeners.add(listener)
  }

  override fun removeConnectionStateListener(listener: SocketServiceConnectionStateListener) {
    connectionStateListeners.remove(listener)
  }

  internal fun notifyEventSubscribers(socketMessage: SocketMessage) {
    if (activeEventListeners.isEmpty()) return

    val eventListeners = activeEventListeners[socketMessage.event]
    if (eventListeners == null || eventListeners.isEmpty()) return

    // Each listener gets the event number, the message id and the payload bytes, or null when the
    // message has no payload.
    eventListeners.forEach { listener -> listener.onEvent(socketMessage.event, socketMessage.id, socketMessage.payload?.toByteArray()) }
  }

  internal fun notifyConnectionStateListeners(connectionState: SocketServiceConnectionState) {
    // mutableSetOf keeps insertion order, so listeners are called in the order they were added.
    connectionStateListeners.forEach { listener ->
      listener.onConnectionStateChanged(connectionState)
    }
  }

  override fun clear() {
    // Only the listeners are dropped; wsClient and its connection are left untouched.
    activeEventListeners.clear()
    connectionStateListeners.clear()
  }

  /**
   * A new client for the new peer id; the old one is not disconnected here, and connect() must be
   * called again.
   */
  override fun refreshUrl(peerId: String) {
    // Updated so that generated message ids use the new peer id.
    this.peerId = peerId
    url = createSocketServiceUrl(baseUrl, peerId, roomName, authToken, useHive)
    wsClient = Sockrates(url, SockratesConfiguration(autoReconnect = false))
  }

  companion object {
    /**
     * The 36 symbols used for random message-id suffixes: the digits, then lowercase a to z.
     */
    private val characterSet = charArrayOf(
      '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
      'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j', 'k', 'l', 'm',
      'n', 'o', 'p', 'q', 'r', 's', 't', 'u', 'v', 'w', 'x', 'y', 'z'
    )

    private fun createSocketServiceUrl(
      baseUrl: String,
      peerId: String,
      roomName: String,
      authToken: String,
      useHive: Boolean
    ) = "$baseUrl/ws?roomID=$roomName&peerID=$peerId&authToken=$authToken&useMediaV2=$useHive"

    private fun generateMessageId(peerId: String): String {
      return "${peerId}-${generateRandomString()}"
    }

    private fun generateRandomString(idLength: Int = 5) =
      buildString {
        // Each of the 5 default characters is drawn uniformly from 36 symbols, which gives 36^5 =
        // 60,466,176 possible suffixes.
        repeat(idLength) {
          val randomIndex = Random.nextInt(characterSet.size)
          append(characterSet[randomIndex])
        }
      }
  }
}
