/*
 * Checks the waiting room with a host and two guests whose preset has waitingRoom on. Each guest
 * joins and waits until its local user is WAITING. The host then sees both, in order, in its
 * waitlist and its waitlist listener, while only the host counts as joined. A guest's accept-all
 * is refused. The host rejects Bob and then accepts everyone left, so only Ann enters the room.
 */
package io.evbenor.core.waitingroom

import io.evbenor.core.TestClient
import io.evbenor.core.feat.DyteWaitlistedParticipant
import io.evbenor.core.listeners.DyteWaitlistEventsListener
import io.evbenor.core.models.WaitListStatus
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.MeetingServer
import standin.Preset

@RunWith(RobolectricTestRunner::class)
class WaitingRoomTest {
    private val server = MeetingServer(presets = mapOf("host" to Preset.HOST, "guest" to Preset("guest", waitingRoom = true))).start()

    @After
    fun stop() = server.stop()

    private fun waiting(name: String) = TestClient.build().apply {
        initV2(server, "m1", name, "guest")
        client.joinRoom()
        // Returns only once the guest is WAITING, so Ann is waitlisted before Bob.
        await("waiting") { client.localUser.waitListStatus == WaitListStatus.WAITING }
    }

    @Test
    fun hostAdmitsOneJoinerAndRejectsTheOther() {
        val host = TestClient.joined(server, "m1", "Hal", "host")
        val heard = mutableListOf<String>()
        host.client.addWaitlistEventsListener(object : DyteWaitlistEventsListener {
            override fun onWaitListParticipantJoined(participant: DyteWaitlistedParticipant) { heard += "joined ${participant.name}" }
        })
        val ann = waiting("Ann")
        val bob = waiting("Bob")
        fun waitlisted() = host.client.participants.waitlisted.map { it.name }
        // Both the list and the listener are awaited, since the events can arrive after the list
        // is updated.
        host.await("both waitlisted") { waitlisted() == listOf("Ann", "Bob") && heard.size == 2 }
        assertEquals(listOf("joined Ann", "joined Bob"), heard)
        assertTrue("joined" !in ann.events && "joined" !in bob.events)
        // Waitlisted guests are not among the joined participants.
        assertEquals(listOf(host.client.localUser.id), host.client.participants.joined.map { it.id })

        // The suspending call throws for a guest, and runCatching captures the exception.
        val refused = runCatching { runBlocking { bob.client.participants.acceptAllWaitingRequests() } }.exceptionOrNull()
        assertTrue(refused is UnsupportedOperationException)

        // first throws if Bob is no longer waitlisted.
        runBlocking { host.client.participants.waitlisted.first { it.name == "Bob" }.rejectWaitListedRequest() }
        bob.await("Bob rejected") { bob.client.localUser.waitListStatus == WaitListStatus.REJECTED }
        assertEquals(listOf("Ann"), waitlisted())

        // Only Ann is still waiting, so accepting all admits her alone.
        runBlocking { host.client.participants.acceptAllWaitingRequests() }
        ann.await("Ann joined") { "joined" in ann.events }
        assertEquals(WaitListStatus.ACCEPTED, ann.client.localUser.waitListStatus)
        host.await("Ann seen joined") { host.peer(ann) != null }
        // Ann sees the host and herself, and not the rejected Bob.
        ann.await("Ann's peers") { ann.client.participants.joined.map { it.id }.toSet() == setOf(host.client.localUser.id, ann.client.localUser.id) }
        assertEquals(2, ann.client.participants.joined.size)
        assertTrue(waitlisted().isEmpty() && "joined" !in bob.events)
    }
}
