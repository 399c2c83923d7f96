/*
 * Plays a livestream meeting with one host and two viewers against the local server. The host
 * starts the stream, viewers join and raise the viewer count, and viewers ask for the stage while
 * the host grants or denies them. Then one viewer leaves and the host stops. Every client notes
 * its livestream callbacks as strings in its events list. The test waits on counts and the latest
 * viewer entry in that list, because the state they reflect changes on the socket's thread.
 */
package io.evbenor.core.livestream

import io.evbenor.core.TestClient
import io.evbenor.core.controllers.LiveStreamStageRequestPeer
import io.evbenor.core.controllers.LiveStreamState
import io.evbenor.core.listeners.DyteLiveStreamEventsListener
import io.evbenor.core.socket.socketservice.SocketServiceUtils.RoomEvent
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.MeetingServer
import standin.Preset
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class LiveStreamTest {
    /**
     * Both presets use the LIVESTREAM view type; only the host one has isHost set.
     */
    private val server = MeetingServer(presets = mapOf(
        "host" to Preset("host", "LIVESTREAM", isHost = true), "viewer" to Preset("viewer", "LIVESTREAM"),
    )).start()

    @After
    fun stop() = server.stop()

    /** A client of the livestream meeting that notes its livestream events and the last viewer count. */
    private fun app(name: String, preset: String) = TestClient.build().also { app ->
        app.client.addLiveStreamEventsListener(object : DyteLiveStreamEventsListener {
            override fun onLiveStreamStarting() { app.events += "starting" }
            override fun onLiveStreamStarted() { app.events += "started" }
            override fun onLiveStreamEnding() { app.events += "ending" }
            override fun onLiveStreamEnded() { app.events += "ended" }
            override fun onViewerCountUpdated(count: Int) { app.events += "viewers $count" }
            override fun onStageRequestsUpdated(requests: List<LiveStreamStageRequestPeer>) { app.events += "requests" }
        })
        // The listener goes on before initV2, so callbacks fired during setup are noted too.
        app.initV2(server, "live", name, preset)
    }

    /**
     * This works as a version counter: every change of the host's stage-request list adds one.
     * Waiting for the count to reach n means the nth change has arrived.
     */
    private fun TestClient.requestUpdates() = events.count { it == "requests" }

    /**
     * Returns the latest viewer-count entry, such as "viewers 3", or null until one arrives.
     */
    private fun TestClient.viewers() = events.lastOrNull { it.startsWith("viewers") }

    /** No client API sends a stage request, so the viewer's goes out on its client's socket service. */
    private fun TestClient.requestStage() = runBlocking {
        // The request carries a null payload, and runBlocking holds the test until the send
        // returns.
        controller.socketService.send(RoomEvent.REQUEST_STAGE_ACCESS.id, null)
    }

    @Test
    fun hostStreamsViewersCountAndStageRequestsAreGrantedOrDenied() {
        val host = app("Hana", "host")
        host.join()
        val live = host.client.liveStream
        live.start()
        host.await("started") { live.state == LiveStreamState.STARTED && "started" in host.events }
        // The first of the two entries to appear must be "starting", so starting is fired before
        // started.
        assertEquals("starting", host.events.first { it == "starting" || it == "started" })
        val url = live.liveStreamUrl!!
        assertTrue(url.startsWith("http://127.0.0.1:"))

        val ann = app("Ann", "viewer")
        ann.await("url") { ann.client.liveStream.state == LiveStreamState.STARTED && ann.client.liveStream.liveStreamUrl == url }
        // With one viewer the count reads 2, so the host is counted as well.
        host.await("2 viewers") { host.viewers() == "viewers 2" }
        val bob = app("Bob", "viewer")
        host.await("3 viewers") { host.viewers() == "viewers 3" }

        ann.requestStage()
        bob.requestStage()
        // The host's list changes on the socket's thread: it is read once the update's event is in.
        host.await("2 requests") { host.requestUpdates() == 2 }
        // The requests are sorted by display name because the two may arrive in either order.
        val (fromAnn, fromBob) = live.stageRequestPeers.sortedBy { it.displayName }
        assertEquals(listOf("Ann", "Bob"), listOf(fromAnn.displayName, fromBob.displayName))
        // Accepting takes the request off the list, which is the third update.
        live.acceptRequest(fromAnn)
        host.await("ann granted") { host.requestUpdates() == 3 }
        assertEquals(listOf(fromBob.userId), live.stageRequestPeers.map { it.userId })
        val stage = CopyOnWriteArrayList<String>()
        // getStagePeers answers through a callback, so its result is collected here and awaited
        // below.
        live.getStagePeers { peers -> stage += peers.map { it.userId } }
        host.await("stage") { stage == listOf(fromAnn.userId) }
        live.rejectRequest(fromBob)
        host.await("bob denied") { host.requestUpdates() == 4 }
        assertTrue(live.stageRequestPeers.isEmpty())
        // Bob asks again and is let on: Ann stays on the stage list beside him.
        bob.requestStage()
        host.await("bob asks again") { host.requestUpdates() == 5 }
        // single() also asserts that only the renewed request is pending.
        live.acceptRequest(live.stageRequestPeers.single())
        host.await("bob granted") { host.requestUpdates() == 6 }
        stage.clear()
        live.getStagePeers { peers -> stage += peers.map { it.userId } }
        // The stage order follows who was let on first.
        host.await("stage of two") { stage == listOf(fromAnn.userId, fromBob.userId) }

        bob.client.leaveRoom()
        // The departing viewer drops the count from 3 back to 2.
        host.await("2 viewers again") { host.viewers() == "viewers 2" }
        live.stop()
        // Both the host and the remaining viewer must see STOPPED and the ended callback.
        listOf(host, ann).forEach { app -> app.await("ended") { app.client.liveStream.state == LiveStreamState.STOPPED && "ended" in app.events } }
    }
}
