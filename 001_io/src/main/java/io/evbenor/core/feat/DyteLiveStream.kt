/*
 * Exposes a live stream's state and stage-request handling as a facade over the controller's
 * live-stream and meta controllers. Property getters read the controller's current data on every
 * access and cache nothing. Each action method queues its work as a coroutine on one private
 * single-thread scope and returns at once, so callers get no completion signal except through the
 * peer-loading callbacks.
 */
package io.evbenor.core.feat

import io.evbenor.core.controllers.Controller
import io.evbenor.core.controllers.LiveStreamStagePeer
import io.evbenor.core.controllers.LiveStreamStageRequestPeer
import io.evbenor.core.controllers.LiveStreamState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.newSingleThreadContext

class DyteLiveStream(private val controller: Controller) {

    /**
     * Launched blocks start in call order on this one dedicated thread, but if a controller call
     * suspends, later blocks may run before it finishes.
     */
    private val serialScope = CoroutineScope(newSingleThreadContext("DyteLiveStream"))

    /**
     * Null when the live-stream data holds no URL.
     */
    val liveStreamUrl: String?
        get() = controller.liveStreamController.livestreamData.liveStreamUrl

    val state: LiveStreamState
        get() = controller.liveStreamController.livestreamData.state

    val roomName: String
        get() = controller.metaController.meetingTitle

    val stageRequestPeers: List<LiveStreamStageRequestPeer>
        get() = controller.liveStreamController.stageRequestPeers

    fun loadStageData() {
        serialScope.launch {
            controller.liveStreamController.loadData()
        }
    }

    /**
     * The callback runs on the serial scope's thread, not the caller's, so a caller that must
     * touch thread-bound objects has to switch threads itself.
     */
    fun getStagePeers(onPeersLoaded: (List<LiveStreamStagePeer>) -> Unit) {
        serialScope.launch {
            onPeersLoaded(controller.liveStreamController.getStagePeers())
        }
    }

    fun getStageRequestPeers(onPeersLoaded: (List<LiveStreamStageRequestPeer>) -> Unit) {
        serialScope.launch {
            onPeersLoaded(controller.liveStreamController.getStageRequests())
        }
    }

    fun start() {
        serialScope.launch {
            controller.liveStreamController.start()
        }
    }

    fun stop() {
        serialScope.launch {
            controller.liveStreamController.stop()
        }
    }

    /**
     * The request list is fetched again inside the coroutine rather than read from
     * stageRequestPeers, then each request is accepted by userId one after another; an empty list
     * accepts nothing.
     */
    fun acceptAllRequests() {
        println("DyteMobileClient | DyteLiveStream acceptAllRequests ")
        serialScope.launch {
            val peerRequests = controller.liveStreamController.getStageRequests()
            println("DyteMobileClient | DyteLiveStream acceptAllRequests we've ${peerRequests.size}")
            peerRequests.forEach {
                controller.liveStreamController.acceptRequest(it.userId)
            }
        }
    }

    fun acceptRequest(peer: LiveStreamStageRequestPeer) {
        println("DyteMobileClient | DyteLiveStream acceptRequest ")
        serialScope.launch {
            controller.liveStreamController.acceptRequest(peer.userId)
        }
    }
    fun rejectRequest(peer: LiveStreamStageRequestPeer) {
        println("DyteMobileClient | DyteLiveStream rejectRequest ")
        serialScope.launch {
            controller.liveStreamController.rejectRequest(peer.userId)
        }
    }
    /**
     * Mirrors acceptAllRequests, rejecting each freshly fetched request by userId.
     */
    fun rejectAllRequests() {
        println("DyteMobileClient | DyteLiveStream rejectAllRequests ")
        serialScope.launch {
            val peerRequests = controller.liveStreamController.getStageRequests()
            println("DyteMobileClient | DyteLiveStream rejectAllRequests we've ${peerRequests.size}")
            peerRequests.forEach {
                controller.liveStreamController.rejectRequest(it.userId)
            }
        }
    }
}
