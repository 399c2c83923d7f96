/*
 * Runs three clients in one meeting, one of them with the host preset. The host mutes one
 * participant's audio, turns off all participants' video and kicks one participant. A
 * participant's kickAll must be refused. Each client records onHostKicked in its own events list,
 * and the server's room list confirms who is still joined.
 */
package io.evbenor.core.host

import io.evbenor.core.TestClient
import io.evbenor.core.listeners.DyteMeetingRoomEventsListener
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.MeetingServer

@RunWith(RobolectricTestRunner::class)
class HostControlsTest {
    private val server = MeetingServer().start()

    @After
    fun stop() = server.stop()

    private fun joined(name: String, preset: String) = TestClient.build().apply {
        initV2(server, "m1", name, preset)
        // The listener is registered before join, so a kick arriving at any time after joining is
        // recorded.
        client.addMeetingRoomEventsListener(object : DyteMeetingRoomEventsListener {
            override fun onHostKicked() { events += "kicked" }
        })
        join()
    }

    @Test
    fun hostMutesAndKicksParticipantsWhoCannotKick() {
        val host = joined("Hal", "host")
        val ann = joined("Ann", "participant")
        val bob = joined("Bob", "participant")
        host.await("both participants") { host.peer(ann) != null && host.peer(bob) != null }
        // Audio has to be on at both ends first, so the later checks see a change rather than the
        // starting state.
        bob.await("Ann's audio on") { bob.peer(ann)?.audioEnabled == true && ann.client.localUser.audioEnabled }

        host.peer(ann)!!.disableAudio()
        ann.await("Ann's audio off") { !ann.client.localUser.audioEnabled }
        bob.await("Ann's audio off at Bob") { bob.peer(ann)?.audioEnabled == false }
        // Only the targeted participant is muted; the other participant's audio stays on.
        assertTrue(bob.client.localUser.audioEnabled)

        assertTrue(ann.client.localUser.videoEnabled && bob.client.localUser.videoEnabled)
        runBlocking { host.client.participants.disableAllVideo() }
        ann.await("videos off") { !ann.client.localUser.videoEnabled && !bob.client.localUser.videoEnabled }
        // Turning off all video leaves the host's own camera on.
        assertTrue(host.client.localUser.videoEnabled)

        // Without host rights kickAll throws UnsupportedOperationException, and nobody leaves the
        // server room.
        val refused = runCatching { runBlocking { bob.client.participants.kickAll() } }.exceptionOrNull()
        assertTrue(refused is UnsupportedOperationException)
        assertTrue(server.room("m1").joined().size == 3)

        host.peer(ann)!!.kick()
        ann.await("kicked") { "kicked" in ann.events }
        host.await("Ann gone") { host.peer(ann) == null && bob.peer(ann) == null }
        // The remaining order on the server is the host, then the third client: the join order
        // without the kicked participant.
        assertEquals(listOf(host.client.localUser.id, bob.client.localUser.id), server.room("m1").joined().map { it.id })
        // Only the kicked client hears onHostKicked.
        assertFalse("kicked" in bob.events || "kicked" in host.events)
    }
}
