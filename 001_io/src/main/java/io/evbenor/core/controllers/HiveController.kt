/*
 * All socket work goes through HiveNodeSocketHandler and all media work through IDyteHive; this
 * controller only decides the order of calls. init forwards hive events to
 * HiveInternalEventCollector on the controller's own single-thread scope. joinRoom subscribes the
 * broadcast listeners, joins, builds the transports, completes the join, starts producing and
 * refreshes the participants. leaveRoom ends the call, cancels the scope and releases its thread.
 */
package io.evbenor.core.controllers

import io.evbenor.core.hive.HiveNodeSocketHandler
import io.evbenor.core.media.IDyteHive
import io.evbenor.core.observability.ILoggerController
import io.evbenor.core.socket.socketservice.SocketServiceEventListener
import io.evbenor.media.hive.HiveTransport
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.newSingleThreadContext
import kotlinx.serialization.json.JsonObject
import media.ProducerState

/**
 * The room-node controller of a hive meeting: joins the media room over the socket service, sets
 * up the hive transports and refreshes the grid on the room's broadcasts.
 */
@OptIn(ExperimentalCoroutinesApi::class)
class HiveController(
    internal val controllerContainer: IControllerContainer,
    internal val hiveUtils: IDyteHive,
    private val socketHandler: HiveNodeSocketHandler
) : IRoomNodeController {
    internal val logger: ILoggerController get() = controllerContainer.loggerController
    /**
     * One dedicated thread for this controller. It is closed in leaveRoom, after the scope is
     * cancelled.
     */
    private val dispatcher = newSingleThreadContext("HiveController")
    private val scope = CoroutineScope(dispatcher)

    /**
     * Shared by every broadcast that changes who is in the room or what they produce. Each event
     * launches its own refresh, so a burst of broadcasts queues several refreshes on the one
     * thread.
     */
    private val refreshOnBroadcast = object : SocketServiceEventListener {
        override fun onEvent(event: Int, eventId: String?, payload: ByteArray?) {
            scope.launch { refreshParticipantsOnPeerJoined() }
        }
    }

    /**
     * Broadcasts that need no refresh are only traced, with their event number.
     */
    private val logBroadcast = object : SocketServiceEventListener {
        override fun onEvent(event: Int, eventId: String?, payload: ByteArray?) {
            logger.traceLog("HiveController: broadcast $event")
        }
    }

    override fun init() {
        // Collection runs until leaveRoom cancels the scope.
        scope.launch { hiveUtils.getObserverFlow().collect(HiveInternalEventCollector(this@HiveController)) }
    }

    override suspend fun joinRoom() {
        // The listeners are subscribed before the join request goes out, so broadcasts that arrive
        // while joining already have a listener.
        socketHandler.subscribeToBroadcasts(
            onPeerJoinedBroadcast = refreshOnBroadcast,
            onPeerProducerCreateBroadcast = refreshOnBroadcast,
            onPeerProducerToggleBroadcast = logBroadcast,
            onSelectedPeer = refreshOnBroadcast,
            onSelectedPeerDiff = refreshOnBroadcast,
            onPeerLeaveBroadcast = refreshOnBroadcast,
            onPeerProducerCloseBroadcast = refreshOnBroadcast,
            onGlobalPeerPinBroadcast = logBroadcast,
            onBroadcastMessage = logBroadcast,
            onMediaRoomTerminationBroadcast = logBroadcast
        )
        socketHandler.joinRoom(displayName = controllerContainer.metaController.displayName)
        // The transports have to exist before producing starts, because DyteHive.produce does
        // nothing without a send transport.
        hiveUtils.setupTransports()
        socketHandler.completeJoinRoom()
        connectToMediaProduction()
        refreshParticipantsOnPeerJoined()
    }

    override suspend fun connectToMediaProduction() {
        hiveUtils.produceMedia()
    }

    override suspend fun reconnectTransport(transport: HiveTransport) {
        // Reconnecting only restarts ICE on the existing transport; no transport is rebuilt.
        transport.restartIce()
    }

    override suspend fun activatePeer(peerId: String, producers: List<ProducerState>, force: Boolean?) {
        // A peer with no producers is consumed only when force is true; null counts as false.
        if (producers.isNotEmpty() || force == true) consumePeer(peerId, force)
    }

    /**
     * Closes every consumer of the peer, whatever the producer list holds.
     */
    override suspend fun deactivatePeer(peerId: String, producers: List<ProducerState>) {
        hiveUtils.cleanupConsumers(peerId)
    }

    override suspend fun closeConsumers(peers: List<String>) {
        peers.forEach { hiveUtils.cleanupConsumers(it) }
    }

    override suspend fun consumePeer(producingPeerId: String, force: Boolean?) {
        hiveUtils.consumePeer(producingPeerId)
    }

    suspend fun broadcastMessage(type: String, payload: JsonObject) = socketHandler.broadcastMessage(type, payload)

    suspend fun broadcastMessageToPeers(type: String, peerIds: List<String>, payload: JsonObject) =
        socketHandler.broadcastMessageToPeers(type, peerIds, payload)

    /**
     * leaveCall launches its teardown on DyteHive's own scope. Only after that are this
     * controller's scope cancelled and its thread released.
     */
    override fun leaveRoom() {
        hiveUtils.leaveCall()
        scope.cancel()
        dispatcher.close()
    }
}
