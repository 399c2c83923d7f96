/*
 * Drives three clients in one meeting through presence, pinning, grid paging and video rendering,
 * checking both the state each client reads and the events its listeners receive. Each client is
 * built already joined, and every check that crosses clients goes through await with a named
 * condition, because it depends on the server's pushes. Ann's list and Cy's list grow only inside
 * listener callbacks, and the two final equality checks fix their exact contents and order.
 */
package io.evbenor.core.participants

import io.evbenor.core.R
import io.evbenor.core.TestClient
import io.evbenor.core.feat.DyteMeetingParticipant
import io.evbenor.core.listeners.DyteParticipantEventsListener
import io.evbenor.core.listeners.DyteParticipantUpdateListener
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.webrtc.SurfaceViewRenderer
import standin.MeetingServer
import standin.Preset

@RunWith(RobolectricTestRunner::class)
class ParticipantsTest {
    // One video a page, so three peers make three pages.
    private val server = MeetingServer(mapOf("host" to Preset("host", isHost = true, pageSize = 1), "participant" to Preset.PARTICIPANT)).start()

    @After
    fun stop() = server.stop()

    /**
     * All three clients join meeting "m1", so each one sees the other two.
     */
    private fun joined(name: String, preset: String) = TestClient.joined(server, "m1", name, preset)

    @Test
    fun joinLeavePinPagesAndVideoView() {
        val ann = joined("Ann", "host")
        val bob = joined("Bob", "participant")
        val heard = mutableListOf<String>()
        // Registered after Bob has joined, so Bob's join is never heard, and the expected list
        // starts with "join Cy".
        ann.client.addParticipantEventsListener(object : DyteParticipantEventsListener {
            override fun onParticipantJoin(participant: DyteMeetingParticipant) { heard += "join ${participant.name}" }
            override fun onParticipantLeave(participant: DyteMeetingParticipant) { heard += "leave ${participant.name}" }
            override fun onParticipantPinned(participant: DyteMeetingParticipant) { heard += "pinned ${participant.name}" }
            override fun onParticipantUnpinned() { heard += "unpinned" }
        })
        val cy = joined("Cy", "participant")
        // Cy counts as present only when both other clients hold him and Ann's listener has heard
        // the join.
        ann.await("Cy at Ann and Bob") { ann.peer(cy) != null && bob.peer(cy) != null && "join Cy" in heard }

        // The host pins Bob: every client, Bob included, reads him as pinned; then unpins.
        val bobAtCy = cy.peer(bob)!!
        val cyHeard = mutableListOf<String>()
        // This listener is on Bob as Cy sees him and overrides only onUnpinned, so cyHeard can
        // only ever hold unpin entries.
        bobAtCy.addParticipantUpdateListener(object : DyteParticipantUpdateListener {
            override fun onUnpinned(participant: DyteMeetingParticipant) { cyHeard += "${participant.name} unpinned" }
        })
        ann.peer(bob)!!.pin()
        // Each client's pinned id is compared with Bob's own local id, so a participant must have
        // the same id on every client.
        ann.await("pin") { listOf(ann, bob, cy).all { it.client.participants.pinned?.id == bob.client.localUser.id } }
        assertTrue(bob.client.localUser.isPinned() && bobAtCy.isPinned())
        ann.peer(bob)!!.unpin()
        ann.await("unpin") { listOf(ann, bob, cy).all { it.client.participants.pinned == null } && "Bob unpinned" in cyHeard }

        // Page n (from 1) holds the n-th of Ann, Bob and Cy; Ann's own page is empty.
        runBlocking { ann.client.participants.setPage(2) }
        ann.await("page 2") { ann.client.participants.active.map { it.name } == listOf("Bob") }
        runBlocking { ann.client.participants.setPage(3) }
        ann.await("page 3") { ann.client.participants.active.map { it.name } == listOf("Cy") }
        // The current page number reported is the one last passed to setPage, here 3.
        assertEquals(3, ann.client.participants.gridInfo.currentPageNumber)
        // From page 1 the grid page 0 is still a page back.
        runBlocking { ann.client.participants.setPage(1) }
        assertTrue(ann.client.participants.gridInfo.isPreviousPagePossible)

        // Bob's video at Ann renders into the view's renderer until the view is released.
        val bobAtAnn = ann.peer(bob)!!
        // The track arrives asynchronously, so the view is requested only after both the flag and
        // the track are set.
        ann.await("Bob's video") { bobAtAnn.videoEnabled && bobAtAnn.videoTrack != null }
        val view = bobAtAnn.getVideoView()!!
        val renderer = view.findViewById<SurfaceViewRenderer>(R.id.video_renderer)
        view.renderVideo()
        // Exactly one sink, the view's renderer, so renderVideo attached it once.
        assertEquals(listOf(renderer), bobAtAnn.videoTrack!!.videoTrack.sinks)
        view.release()
        assertTrue(bobAtAnn.videoTrack!!.videoTrack.sinks.isEmpty())

        cy.client.leaveRoom()
        ann.await("Cy gone") { ann.peer(cy) == null && bob.peer(cy) == null && "leave Cy" in heard }
        // Pin and unpin reach Ann's listener even though Ann made both calls herself.
        assertEquals(listOf("join Cy", "pinned Bob", "unpinned", "leave Cy"), heard)
        assertEquals(listOf("Bob unpinned"), cyHeard)
    }
}
