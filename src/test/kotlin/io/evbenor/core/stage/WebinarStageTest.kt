/*
 * Walks one viewer through the webinar stage in meeting "w": a request, the host's acceptance, the
 * viewer accepting the invitation to present, publishing audio and leaving, then one rejected and
 * one withdrawn request. All three presets are WEBINAR ones with publishing off, and only the
 * viewer's sets requestProduce, so only the viewer can join the stage. The host's
 * requestedParticipants list is read repeatedly in awaits, so the test relies on that reference
 * reflecting later changes.
 */
package io.evbenor.core.stage

import io.evbenor.core.TestClient
import io.evbenor.core.controllers.RequestToPresentParticipant
import io.evbenor.core.listeners.DyteWebinarEventsListener
import io.evbenor.core.models.DyteMeetingInfo
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.MeetingServer
import standin.Preset

@RunWith(RobolectricTestRunner::class)
class WebinarStageTest {
    /**
     * associateBy keys each preset by its name, which is what join passes.
     */
    private val server = MeetingServer(presets = listOf(
        Preset("webinar-host", "WEBINAR", isHost = true),
        Preset("viewer", "WEBINAR", canPublishAudio = false, canPublishVideo = false, requestProduce = true),
        Preset("audience", "WEBINAR", canPublishAudio = false, canPublishVideo = false),
    ).associateBy { it.name }).start()

    @After
    fun stop() = server.stop()

    /** Joins meeting "w" (v1 when [v1], as the v2 preset gives no host the right to accept requests), hearing its webinar events. */
    private fun join(name: String, preset: String, v1: Boolean = false) = TestClient.build().apply {
        // Joins through init with a token from TestClient.token, meeting "w" and the server's base
        // URL.
        if (v1) init { client.init(DyteMeetingInfo(TestClient.token(null, name, preset), "w", baseUrl = server.baseUrl), it, {}) }
        else initV2(server, "w", name, preset)
        client.addWebinarEventsListener(object : DyteWebinarEventsListener {
            override fun onPresentRequestReceived() { events += "presentRequest" }
            override fun onAddedToStage() { events += "onStage" }
            override fun onRemovedFromStage() { events += "offStage" }
            override fun onPresetRequestRejected(participant: RequestToPresentParticipant) { events += "rejected:" + participant.id }
            override fun onPresetRequestWithdrawn(participant: RequestToPresentParticipant) { events += "withdrawn:" + participant.id }
        })
        // The listener is added before join, so events raised during joining are recorded too.
        join()
    }

    @Test
    fun viewerRequestsIsAcceptedPresentsLeavesAndIsRejectedOrWithdraws() {
        val host = join("Host", "webinar-host", v1 = true)
        val viewer = join("Vic", "viewer")
        val audience = join("Ada", "audience")
        val requests = host.client.webinar.requestedParticipants
        val stage = viewer.client.webinar
        val id = viewer.client.localUser.id
        // Shared by all three request rounds; it waits until the host lists the viewer's id.
        fun requested() = host.await("request") { requests.any { it.id == id } }

        assertFalse(audience.client.webinar.canJoinStage())
        // The audience's request is still sent; the check that follows shows the host lists only
        // the viewer.
        audience.client.webinar.requestToJoin()
        assertTrue(stage.canJoinStage())
        stage.requestToJoin()
        requested()
        assertEquals(listOf(id), requests.map { it.id })

        // Acceptance only invites the viewer. It reaches the stage only after
        // acceptRequestToPresent.
        host.client.webinar.acceptRequest(id)
        viewer.await("request to present") { "presentRequest" in viewer.events }
        stage.acceptRequestToPresent()
        viewer.await("stage") { "onStage" in viewer.events && stage.isPresenting }
        viewer.client.localUser.enableAudio()
        // The viewer's producers on the server are read once; the await then looks there for an
        // audio producer.
        val producers = server.room("w").peers.getValue(id).producers.values
        viewer.await("audio produced") { producers.any { it.kind == "audio" } }

        stage.leaveStage()
        viewer.await("leave stage") { "offStage" in viewer.events && !stage.isPresenting }

        stage.requestToJoin()
        requested()
        host.client.webinar.rejectRequest(id)
        viewer.await("rejection") { "rejected:$id" in viewer.events }
        // A rejected request also disappears from the host's list.
        host.await("rejected request gone") { requests.isEmpty() }

        stage.requestToJoin()
        requested()
        stage.withdrawRequestToJoin()
        // The withdrawal is heard on the host, with the viewer's id.
        host.await("withdrawal") { "withdrawn:$id" in host.events && requests.isEmpty() }
    }
}
