/*
 * Drives a meeting client against a local MeetingServer under Robolectric and checks the lifecycle
 * it reports. TestClient wraps one client and records each lifecycle callback as a string, in
 * order. Each of its steps (init, join, leave) then pumps the main looper until the matching
 * string appears, so a step finishes only once its listener event has arrived. StartTest gets a
 * fresh server per test and stops it afterwards. It takes clients through init, join, leave and
 * release, and checks that the audio mode is communication during the call and normal after it.
 */
package io.evbenor.core

import android.Manifest
import android.app.Activity
import android.media.AudioManager
import android.os.Looper
import io.evbenor.core.controllers.Controller
import io.evbenor.core.listeners.DyteMeetingRoomEventsListener
import io.evbenor.core.listeners.DyteSelfEventsListener
import io.evbenor.core.models.DyteMeetingInfo
import io.evbenor.core.models.DyteMeetingInfoV2
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.MeetingServer
import java.util.concurrent.CopyOnWriteArrayList

/** An app's client with the lifecycle events it heard, in order. */
class TestClient(val client: DyteMobileClient) {
    /**
     * Thread-safe list, so callbacks appending entries and the polling reads in await do not
     * conflict.
     */
    val events = CopyOnWriteArrayList<String>()

    init {
        client.addMeetingRoomEventsListener(object : DyteMeetingRoomEventsListener {
            override fun onMeetingInitCompleted() { events += "initCompleted" }
            override fun onMeetingInitFailed(exception: Exception) { events += "initFailed" }
        })
        client.addSelfEventsListener(object : DyteSelfEventsListener {
            override fun onMeetingRoomJoined() { events += "joined" }
            override fun onMeetingRoomLeaveStarted() { events += "leaveStarted" }
            override fun onMeetingRoomLeft() { events += "left" }
        })
    }

    /** The client's private controller, for what no client API reaches. */
    val controller get() = DyteMobileClient::class.java.getDeclaredField("controller").apply { isAccessible = true }.get(client) as Controller

    /** Runs the main looper (where listeners are called) until [done] holds. */
    fun await(what: String, done: () -> Boolean) {
        // After 20 seconds check throws and reports the events so far, which shows the step that
        // stalled.
        val end = System.currentTimeMillis() + 20_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "no $what; events: $events" }
            // The main looper does not run by itself here; idling it delivers queued listener
            // calls, and the sleep gives background work time to post them.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /**
     * The token and the server's base URL form the V2 info; `it` is the success callback from
     * init, and a failure only records "onFailed".
     */
    fun initV2(server: MeetingServer, meetingId: String, name: String, preset: String = "host") = init {
        client.init(DyteMeetingInfoV2(token(meetingId, name, preset), baseUrl = server.baseUrl), it, { events += "onFailed" })
    }

    /**
     * start receives the success callback to pass to client.init; the wait needs both that
     * callback and the listener event, since either may arrive first.
     */
    fun init(start: (() -> Unit) -> Unit) {
        start { events += "onSuccess" }
        await("init") { "initCompleted" in events && "onSuccess" in events }
    }

    fun join() {
        client.joinRoom()
        await("join") { "joined" in events }
    }

    /** [of]'s participant among those this client sees joined, or null. */
    fun peer(of: TestClient) = client.participants.joined.firstOrNull { it.id == of.client.localUser.id }

    companion object {
        /** A client built from an Activity, as an app does, with camera and microphone granted. */
        fun build(): TestClient {
            val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
            shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
            return TestClient(DyteMeetingBuilder.build(activity))
        }

        /** A client built, initialised for [meetingId] on [server] and joined. */
        fun joined(server: MeetingServer, meetingId: String, name: String, preset: String = "host") =
            build().apply { initV2(server, meetingId, name, preset); join() }

        /**
         * A null meetingId leaves that claim out, as the V1 path does. For example, token("m1",
         * "Ann", "host") yields the claims meetingId=m1, participantId=Ann-id, name=Ann and
         * preset=host.
         */
        fun token(meetingId: String?, name: String, preset: String) = MeetingServer.token(
            listOfNotNull(meetingId?.let { "meetingId" to it }, "participantId" to "$name-id", "name" to name, "preset" to preset).toMap()
        )
    }
}

@RunWith(RobolectricTestRunner::class)
class StartTest {
    /**
     * JUnit makes a new instance for each test, so each test starts its own server.
     */
    private val server = MeetingServer().start()

    @After
    fun stop() = server.stop()

    private fun joinAndLeave(app: TestClient) {
        // The AudioManager comes from the client's own Activity, so the mode checks see the audio
        // state the client set.
        val audio = (app.controller.platformUtilsProvider.platformUtils.getActivity() as Activity).getSystemService(AudioManager::class.java)
        app.join()
        assertTrue(app.peer(app) != null)
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.mode)
        app.client.leaveRoom()
        app.await("leave") { "left" in app.events }
        // The call's audio routing ends with it.
        assertEquals(AudioManager.MODE_NORMAL, audio.mode)
        // Only self events are kept, which checks their order and that none repeats.
        assertEquals(listOf("joined", "leaveStarted", "left"), app.events.filter { it in setOf("joined", "leaveStarted", "left") })
        app.client.release()
    }

    @Test
    fun initJoinLeaveReleaseWithV2AndV1MeetingInfo() {
        val v2 = TestClient.build()
        v2.initV2(server, "m1", "Ann")
        // The server titles meeting m1 "Room m1", which shows the meeting metadata was loaded.
        assertEquals("Room m1", v2.client.meta.meetingTitle)
        joinAndLeave(v2)

        val v1 = TestClient.build()
        // The V1 info carries a token without a meetingId and names room "r1" separately; its
        // failure callback does nothing.
        v1.init { v1.client.init(DyteMeetingInfo(TestClient.token(null, "Bob", "participant"), "r1", baseUrl = server.baseUrl), it, {}) }
        joinAndLeave(v1)
    }

    @Test
    fun tokenThatIsNotJwtShapedFailsInit() {
        val app = TestClient.build()
        // A malformed token must fire both the failure listener and the failure callback, and
        // never the success callback.
        app.client.init(DyteMeetingInfoV2("not-a-jwt", baseUrl = server.baseUrl), { app.events += "onSuccess" }, { app.events += "onFailed" })
        app.await("init failure") { "initFailed" in app.events && "onFailed" in app.events }
        assertTrue("onSuccess" !in app.events)
    }
}
