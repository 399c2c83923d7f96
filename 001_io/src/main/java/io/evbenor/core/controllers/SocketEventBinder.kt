/*
 * Wires the socket's connection lifecycle events and server messages to the controller's shared
 * state. Each lifecycle event is forwarded as a meeting-state event and, except ping, pong and
 * message, as a connection event to socketEventManager. Reconnect sets isSocketInReconnectState,
 * so the next Connect reports a reconnection and then clears the flag. Connect and Error both
 * resume and clear the pending continuation, so a waiting caller wakes however the attempt ends.
 */
package io.evbenor.core.controllers

import io.evbenor.core.socket.RoomNodeSocketService
import io.evbenor.core.socket.SocketBuilder
import io.evbenor.core.socket.SocketEvent
import kotlin.coroutines.resume
import kotlinx.coroutines.launch

/**
 * Used as a function: invoking it with a builder registers every handler below. The handlers read
 * and write fields of the controller, not of this class.
 */
internal class SocketEventBinder(private val controller: RoomNodeSocketService) : (SocketBuilder) -> Unit {
  override fun invoke(builder: SocketBuilder) {
    with(controller) {
      builder.on(SocketEvent.Connect) {
        // The flag is passed before it is reset below, so this event tells listeners whether this
        // connect followed a reconnect.
        controllerContainer.eventController.triggerEvent(
          DyteEventType.OnMeetingStateChanged(
            "connect",
            isSocketInReconnectState
          )
        )
        if (isSocketInReconnectState) {
          controllerContainer.loggerController.traceLog("SocketController | Socket Reconnected")
          isSocketInReconnectState = false
        } else {
          controllerContainer.loggerController.traceLog("SocketController | Socket Connected")
        }
        socketEventManager.submitConnectionEvent(SocketEvent.Connect)
        // Clearing right after resuming means a later Connect or Error finds null and skips the
        // resume, since a continuation may only be resumed once.
        continuation?.resume(Unit)
        continuation = null
      }
      builder.on(SocketEvent.Connecting) {
        controllerContainer.loggerController.traceLog("SocketController | Socket Connecting")
        controllerContainer.eventController.triggerEvent(
          DyteEventType.OnMeetingStateChanged("connecting")
        )
        socketEventManager.submitConnectionEvent(SocketEvent.Connecting)
      }
      builder.on(SocketEvent.Disconnect) {
        controllerContainer.loggerController.traceLog("SocketController | Socket Disconnected")
        controllerContainer.eventController.triggerEvent(
          DyteEventType.OnMeetingStateChanged(
            "disconnect"
          )
        )
        socketEventManager.submitConnectionEvent(SocketEvent.Disconnect)
      }
      // If the error is not an Exception, or its message is null, the log falls back to "Socket
      // error".
      builder.on(SocketEvent.Error) { error ->
        controllerContainer.loggerController.traceLog("SocketController | Socket Connection error -> ${(error as? Exception)?.message ?: "Socket error"}")
        controllerContainer.eventController.triggerEvent(
          DyteEventType.OnMeetingStateChanged(
            "error"
          )
        )
        socketEventManager.submitConnectionEvent(SocketEvent.Error)
        continuation?.resume(Unit)
        continuation = null
      }
      builder.on(SocketEvent.Reconnect) {
        controllerContainer.loggerController.traceLog("SocketController | Socket Reconnecting")
        // This flag is read and reset by the Connect handler.
        isSocketInReconnectState = true
        controllerContainer.eventController.triggerEvent(
          DyteEventType.OnMeetingStateChanged(
            "reconnect"
          )
        )
        socketEventManager.submitConnectionEvent(SocketEvent.Reconnect)
      }
      builder.on(SocketEvent.ReconnectAttempt) { attempt ->
        controllerContainer.loggerController.traceLog("SocketController | Socket Reconnection attempt -> $attempt")
        controllerContainer.eventController.triggerEvent(
          DyteEventType.OnMeetingStateChanged(
            "reconnect_attempt"
          )
        )
        socketEventManager.submitConnectionEvent(SocketEvent.ReconnectAttempt)
      }
      // Ping, pong and message only raise a meeting-state event; nothing is submitted to
      // socketEventManager.
      builder.on(SocketEvent.Ping) {
        controllerContainer.eventController.triggerEvent(DyteEventType.OnMeetingStateChanged("ping"))
      }
      builder.on(SocketEvent.Pong) {
        controllerContainer.eventController.triggerEvent(DyteEventType.OnMeetingStateChanged("pong"))
      }
      builder.on(SocketEvent.Message) {
        controllerContainer.eventController.triggerEvent(DyteEventType.OnMeetingStateChanged("message"))
      }
      // While kicked, incoming messages are ignored and onACK is never passed on.
      builder.on("event://server-simple-message") { response, onACK ->
        if (isKicked) return@on
        // Work runs on socketSerialScope, so the socket callback returns at once.
        socketSerialScope.launch {
          // An exception from parsing, submitting or handling ends this message's processing
          // without being rethrown.
          try {
            val parsedResponse =
              controllerContainer.socketMessageResponseParser.parseResponse(response)
            controllerContainer.loggerController.traceLog(parsedResponse.eventType.name)
            socketEventManager.submitMessageEvent(parsedResponse)
            // Acknowledging the server is left to handleEvent through onACK.
            handleEvent(parsedResponse.eventType, parsedResponse.payload, onACK)
          } catch (ex: Exception) {
            // Messages that fail to parse or handle are dropped
          }
        }
      }
    }
  }
}
