/*
 * Runs the recording controller for a host and a participant who joins while recording is under
 * way. Starting moves the host through STARTING and RECORDING and then fires "started". The guest
 * reads RECORDING at once, and its own stop is refused, which shows only as a log entry. The
 * host's stop brings both clients to IDLE with "ended", but only the host passes through STOPPING.
 */
package io.evbenor.core.recording

import io.evbenor.core.TestClient
import io.evbenor.core.controllers.DyteRecordingState
import io.evbenor.core.controllers.DyteRecordingState.IDLE
import io.evbenor.core.controllers.DyteRecordingState.RECORDING
import io.evbenor.core.controllers.DyteRecordingState.STARTING
import io.evbenor.core.controllers.DyteRecordingState.STOPPING
import io.evbenor.core.listeners.DyteRecordingEventsListener
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import standin.MeetingServer

@RunWith(RobolectricTestRunner::class)
class RecordingTest {
    private val server = MeetingServer().start()

    @After
    fun stop() = server.stop()

    /** A client that notes its recording events: the states, "started" and "ended". */
    private fun app(name: String, preset: String) = TestClient.build().also { app ->
        app.client.addRecordingEventsListener(object : DyteRecordingEventsListener {
            // events is the client's shared list, so other entries mix in; recording() below
            // filters them out.
            override fun onMeetingRecordingStarted() { app.events += "started" }
            override fun onMeetingRecordingEnded() { app.events += "ended" }
            override fun onMeetingRecordingStateUpdated(state: DyteRecordingState) { app.events += state.name }
        })
        // The listener is added before initV2 and join, so states arriving during the join are
        // recorded.
        app.initV2(server, "rec", name, preset)
        app.join()
    }

    /**
     * Keeps only the named entries, in their order: for example, [x, STARTING, RECORDING, started]
     * becomes [STARTING, RECORDING, started].
     */
    private fun TestClient.recording(vararg of: String) = events.filter { it in of }

    @Test
    fun hostStartsAndStopsTheRecordingAParticipantMayNot() {
        val host = app("Hana", "host")
        assertEquals(IDLE, host.client.recording.recordingState)
        host.client.recording.start()
        host.await("recording") { host.client.recording.recordingState == RECORDING && "started" in host.events }
        assertEquals(listOf(STARTING.name, RECORDING.name, "started"), host.recording(STARTING.name, RECORDING.name, "started"))

        val guest = app("Gil", "participant")
        // No await here: the guest already holds the recording state when app returns.
        assertEquals(RECORDING, guest.client.recording.recordingState)
        // The recorder is in the room state the guest joins to, and stays hidden there too.
        assertEquals(listOf("Gil", "Hana"), guest.client.participants.joined.map { it.name }.sorted())
        guest.client.recording.stop()
        // The refused stop returns normally; its only trace is the permission message in
        // Robolectric's captured log.
        assertTrue(ShadowLog.getLogs().any { it.msg.contains(RecordingError.PermissionDenied.message) })

        host.client.recording.stop()
        listOf(host, guest).forEach { app -> app.await("idle") { app.client.recording.recordingState == IDLE && "ended" in app.events } }
        assertEquals(listOf(STOPPING.name, IDLE.name, "ended"), host.recording(STOPPING.name, IDLE.name, "ended"))
        // The guest only sees the end of the stop, as IDLE and "ended", never STOPPING.
        assertTrue(STOPPING.name !in guest.events)
    }
}
