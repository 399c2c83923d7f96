/*
 * Drives recording state from socket-service broadcasts rather than from peer tracking.
 * setupEvents subscribes three listeners to the started, stopped and paused room events, and each
 * listener maps its event straight to the matching base controller callback.
 */
package io.evbenor.core.controllers

import io.evbenor.core.network.ApiClient
import io.evbenor.core.observability.DyteLogger
import io.evbenor.core.socket.socketservice.SocketServiceEventListener
import io.evbenor.core.socket.socketservice.SocketServiceUtils
import io.evbenor.core.socket.socketservice.SockratesSocketService
import kotlinx.coroutines.CoroutineScope
import socket.recording.RecordingEvent

internal class RecordingSocketServiceController(
    controllerContainer: IControllerContainer,
    apiClient: ApiClient,
    canRecord: Boolean,
    private val socket: SockratesSocketService,
    scope: CoroutineScope,
) : RecordingController(controllerContainer, apiClient, canRecord, scope) {

    /**
     * Decodes any payload as a RecordingEvent, then reports a recorder join whatever the payload
     * holds.
     */
    private val onRecordingStartedBroadcast = object : SocketServiceEventListener {
        override fun onEvent(event: Int, eventId: String?, payload: ByteArray?) {
            try {
                payload?.let {
                    RecordingEvent.ADAPTER.decode(it)
                }
                onRecordingPeerJoined()
            } catch (e: Error) {
                DyteLogger.error("RecordingController: Error in recording started broadcast $e")
            }
        }
    }

    /**
     * Mirrors the started listener but reports the recorder leaving through onRecordingPeerLeft.
     */
    private val onRecordingStoppedBroadcast = object : SocketServiceEventListener {
        override fun onEvent(event: Int, eventId: String?, payload: ByteArray?) {
            try {
                payload?.let {
                    RecordingEvent.ADAPTER.decode(it)
                }
                onRecordingPeerLeft()
            } catch (e: Error) {
                DyteLogger.error("RecordingController: Error in recording stopped broadcast $e")
            }
        }
    }

    /**
     * Follows the same decode-then-notify pattern, mapping the paused broadcast to
     * onRecordingPaused.
     */
    private val onRecordingPausedBroadcast = object : SocketServiceEventListener {
        override fun onEvent(event: Int, eventId: String?, payload: ByteArray?) {
            try {
                payload?.let {
                    RecordingEvent.ADAPTER.decode(it)
                }
                onRecordingPaused()
            } catch (e: Error) {
                DyteLogger.error("RecordingController: Error in recording paused broadcast $e")
            }
        }
    }

    override fun setupEvents() {
        DyteLogger.info("DyteRecording::using socket-service-recording::")
        // Subscriptions are keyed by RoomEvent id, and a null payload still reaches the callback
        // in each listener.
        socket.subscribe(SocketServiceUtils.RoomEvent.RECORDING_STARTED.id, onRecordingStartedBroadcast)
        socket.subscribe(SocketServiceUtils.RoomEvent.RECORDING_STOPPED.id, onRecordingStoppedBroadcast)
        socket.subscribe(SocketServiceUtils.RoomEvent.RECORDING_PAUSED.id, onRecordingPausedBroadcast)
    }
}
