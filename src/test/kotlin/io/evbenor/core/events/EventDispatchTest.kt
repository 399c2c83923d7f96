/*
 * Checks, under Robolectric, that events fired on the controller's EventController reach only the
 * listener kinds registered through the client, and that logger lines reach the meeting server's
 * log store. Every listener is a recording proxy that appends "kind:callback" to one shared list.
 * Each event is followed by a marker event, so the test knows when that list is complete. The
 * second test logs a line and forces an upload on every check until the server has the line.
 */
package io.evbenor.core.events

import io.evbenor.core.TestClient
import io.evbenor.core.controllers.DyteEventType
import io.evbenor.core.listeners.DyteCameraEventsListener
import io.evbenor.core.listeners.DyteChatEventsListener
import io.evbenor.core.listeners.DyteLiveStreamEventsListener
import io.evbenor.core.listeners.DyteMeetingRoomEventsListener
import io.evbenor.core.listeners.DyteMicrophoneEventsListener
import io.evbenor.core.listeners.DyteParticipantEventsListener
import io.evbenor.core.listeners.DytePluginEventsListener
import io.evbenor.core.listeners.DytePollEventsListener
import io.evbenor.core.listeners.DyteRecordingEventsListener
import io.evbenor.core.listeners.DyteSelfEventsListener
import io.evbenor.core.listeners.DyteWaitlistEventsListener
import io.evbenor.core.listeners.DyteWebinarEventsListener
import io.evbenor.core.observability.DyteLogger
import kotlinx.serialization.json.JsonObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.MeetingServer
import java.lang.reflect.Proxy
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Listeners registered through the client reach EventController: each event is dispatched to the
 * listeners of its kinds and to no other; the logger's lines reach the backend's log upload.
 */
@RunWith(RobolectricTestRunner::class)
class EventDispatchTest {
    private val server = MeetingServer().start()
    /**
     * Callbacks may run on threads other than the test's, hence a copy-on-write list. Each entry
     * is the recorder's kind, a colon, then the callback's name.
     */
    private val heard = CopyOnWriteArrayList<String>()

    @After
    fun stop() = server.stop()

    private companion object {
        // This is the entry the participant recorder writes when OnNoActiveSpeaker reaches it, so
        // the test depends on that event going to participant listeners.
        const val MARK = "participant:onNoActiveSpeaker"
    }

    /** A listener of [type] that notes [kind] for every callback. */
    private fun <T> recorder(type: Class<T>, kind: String): T = type.cast(
        Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { proxy, method, args ->
            when (method.name) {
                "equals" -> proxy === args[0]
                "hashCode" -> System.identityHashCode(proxy)
                "toString" -> kind
                else -> { heard += "$kind:${method.name}"; null }
            }
        }
    )

    @Test
    fun eachEventReachesTheListenersOfItsKindsOnly() {
        // Only the event controller is exercised here, so the client is set up with initV2 but
        // never joined.
        val app = TestClient.build().apply { initV2(server, "m1", "Ann") }
        val client = app.client
        // Each kind gets its own proxy. The label passed in becomes the prefix of every entry it
        // writes and also its toString. Its equals and hashCode go by identity, so the client's
        // listener lists can compare and remove proxies.
        client.addMeetingRoomEventsListener(recorder(DyteMeetingRoomEventsListener::class.java, "room"))
        client.addSelfEventsListener(recorder(DyteSelfEventsListener::class.java, "self"))
        client.addParticipantEventsListener(recorder(DyteParticipantEventsListener::class.java, "participant"))
        client.addCameraEventsListener(recorder(DyteCameraEventsListener::class.java, "camera"))
        client.addMicrophoneEventsListener(recorder(DyteMicrophoneEventsListener::class.java, "microphone"))
        client.addPluginEventsListener(recorder(DytePluginEventsListener::class.java, "plugin"))
        client.addPollEventsListener(recorder(DytePollEventsListener::class.java, "poll"))
        client.addRecordingEventsListener(recorder(DyteRecordingEventsListener::class.java, "recording"))
        client.addChatEventsListener(recorder(DyteChatEventsListener::class.java, "chat"))
        client.addLiveStreamEventsListener(recorder(DyteLiveStreamEventsListener::class.java, "liveStream"))
        client.addWaitlistEventsListener(recorder(DyteWaitlistEventsListener::class.java, "waitlist"))
        client.addWebinarEventsListener(recorder(DyteWebinarEventsListener::class.java, "webinar"))
        val controller = app.controller

        // Each pair is an event and the set of recorder kinds that must hear it. Polls received,
        // recording stopped and messages received also reach the room listener. No event here is
        // meant for the waitlist recorder, so it must stay silent throughout.
        val expected = listOf(
            DyteEventType.OnMeetingRoomInitStarted to setOf("room"),
            DyteEventType.OnProximityChanged(true) to setOf("self"),
            DyteEventType.OnActiveParticipantsChanged(emptyList()) to setOf("participant"),
            DyteEventType.OnCameraError("busy") to setOf("camera"),
            DyteEventType.OnMicrophoneError("busy") to setOf("microphone"),
            DyteEventType.OnPluginMessage(JsonObject(emptyMap())) to setOf("plugin"),
            DyteEventType.OnMeetingPollsReceived(emptyList()) to setOf("poll", "room"),
            DyteEventType.OnMeetingRecordingStopped to setOf("recording", "room"),
            DyteEventType.OnMeetingMessagesReceived(emptyList()) to setOf("chat", "room"),
            DyteEventType.OnViewerCountUpdated(3) to setOf("liveStream"),
            DyteEventType.OnWebinarStoppedPresenting to setOf("webinar"),
        )
        // Dispatch keeps the order of the triggers, so once the marker is heard, all of an event's
        // callbacks have run.
        for ((event, kinds) in expected) {
            // The list is cleared per event, so only this event's callbacks and its marker are
            // read.
            heard.clear()
            controller.eventController.triggerEvent(event)
            // The marker follows the event. Since dispatch keeps trigger order, seeing it means
            // the event's own callbacks are done.
            controller.eventController.triggerEvent(DyteEventType.OnNoActiveSpeaker)
            app.await("$event") { MARK in heard }
            // Worked case: heard is [poll:a, room:b, participant:onNoActiveSpeaker]. The entries
            // before the marker map to {poll, room}, which is what polls received must give.
            // Comparing sets ignores how many callbacks a kind got and in which order.
            assertEquals("$event", kinds, heard.takeWhile { it != MARK }.map { it.substringBefore(':') }.toSet())
        }
    }

    @Test
    fun loggedLinesAreUploaded() {
        val app = TestClient.build().apply { initV2(server, "m1", "Ann") }
        val controller = app.controller
        // The line is logged through the static DyteLogger, not the client. The initialised
        // client's logger controller is expected to collect it.
        DyteLogger.info("upload-me")
        app.await("log upload") {
            // The push runs on every check, so a line still buffered at one attempt is sent at a
            // later one.
            controller.loggerController.pushAllNow()
            server.logs.any { "upload-me" in it }
        }
    }
}
