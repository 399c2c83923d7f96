/*
 * Tracks recorder peers reported by the room-node socket and turns that set into recording started
 * and stopped signals for the base recording controller. setupEvents registers join and leave
 * listeners, and onRoomJoined seeds the set from peers already in the room. Both paths update
 * recordingPeerIds inside coroutines launched on the shared scope.
 */
package io.evbenor.core.controllers

import io.evbenor.core.events.InternalEvents
import io.evbenor.core.network.ApiClient
import io.evbenor.core.observability.DyteLogger
import io.evbenor.core.socket.RoomNodeSocketService
import io.evbenor.core.socket.SocketMessageEventListener
import io.evbenor.core.socket.events.InboundMeetingEventType
import io.evbenor.core.socket.events.payloadmodel.InboundMeetingEvent
import io.evbenor.core.socket.events.payloadmodel.inbound.WebSocketMeetingPeerUser
import io.evbenor.core.socket.events.payloadmodel.inbound.WebSocketPeerLeftModel
import io.evbenor.core.socket.events.payloadmodel.outbound.WebSocketJoinRoomModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class RecordingRoomNodeController(
    controllerContainer: IControllerContainer,
    apiClient: ApiClient,
    canRecord: Boolean,
    private val socket: RoomNodeSocketService,
    scope: CoroutineScope,
) : RecordingController(controllerContainer, apiClient, canRecord, scope), InternalEvents {
    /**
     * Holds the ids of present peers flagged as recorders; the set's size going from zero to one,
     * or back to zero, drives the joined and left callbacks.
     */
    var recordingPeerIds: MutableSet<String?> = mutableSetOf()
    override fun setupEvents() {
        DyteLogger.info("DyteRecording::using room-node recording::")
        socket.addMessageEventListener(
            InboundMeetingEventType.WEB_SOCKET_PEER_JOINED,
            object : SocketMessageEventListener {
                override suspend fun onMessageEvent(event: InboundMeetingEvent) {
                    scope.launch {
                        val peer = event.payload as WebSocketMeetingPeerUser
                        updateRecordingParticipant(peer)
                    }
                }
            },
        )

        socket.addMessageEventListener(
            InboundMeetingEventType.WEB_SOCKET_PEER_LEFT,
            object : SocketMessageEventListener {
                override suspend fun onMessageEvent(event: InboundMeetingEvent) {
                    scope.launch {
                        val peer = event.payload
                        if (peer is WebSocketPeerLeftModel) {
                            if (recordingPeerIds.contains(peer.id)) {
                                recordingPeerIds.remove(peer.id)
                                // Fires only when the last tracked recorder leaves: with two
                                // recorders present, the first leave drops the size to 1 and
                                // nothing happens, and the second drops it to 0.
                                if (recordingPeerIds.size == 0) {
                                    onRecordingPeerLeft()
                                }
                            }
                        }
                    }
                }
            },
        )
    }

    private fun updateRecordingParticipant(peer: WebSocketMeetingPeerUser) {
        // Non-recorders and ids already tracked are skipped, so a duplicate join event cannot fire
        // the joined callback twice.
        if (peer.flags.recorder && !recordingPeerIds.contains(peer.id)) {
            recordingPeerIds.add(peer.id)
            if (recordingPeerIds.size == 1) {
                onRecordingPeerJoined()
            }
        }
    }

    override fun onRoomJoined(webSocketJoinRoomModel: WebSocketJoinRoomModel) {
        super.onRoomJoined(webSocketJoinRoomModel)
        scope.launch {
            // A null peer list leaves the set unchanged.
            webSocketJoinRoomModel.peers?.forEach {
                updateRecordingParticipant(it)
            }
        }
    }
}
