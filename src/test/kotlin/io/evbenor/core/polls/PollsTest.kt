/*
 * Runs polls between Ann and Bob, whose voter preset has canCreatePoll off. Ann's one-option poll
 * and Bob's own poll are both refused, so each client ends with only the two-option poll. Bob's
 * vote on its second option then shows on both clients, counted and credited to him.
 */
package io.evbenor.core.polls

import io.evbenor.core.TestClient
import io.evbenor.core.feat.DytePollMessage
import io.evbenor.core.listeners.DytePollEventsListener
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.MeetingServer
import standin.Preset
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class PollsTest {
    private val server = MeetingServer(presets = mapOf("host" to Preset.HOST, "voter" to Preset("voter", canCreatePoll = false))).start()

    @After
    fun stop() = server.stop()

    @Test
    fun bothSeeAPollAndAVoteWhileOneOptionAndNoCreatePermissionAreRefused() {
        val ann = TestClient.joined(server, "m1", "Ann")
        // Bob is only built here. His listener is added before initV2 and join, so it also hears
        // the update sent while he joins.
        val bob = TestClient.build()
        val heard = CopyOnWriteArrayList<String>()
        bob.client.addPollEventsListener(object : DytePollEventsListener {
            override fun onNewPoll(poll: DytePollMessage) { heard += "new ${poll.question}" }
            override fun onPollUpdates(pollMessages: List<DytePollMessage>) { heard += "${pollMessages.size} polls" }
        })
        bob.initV2(server, "m1", "Bob", "voter")
        bob.join()
        // Requests are sent in call order: the refused polls would reach the server before the next call's.
        ann.client.polls.create("One?", listOf("Yes"), anonymous = false, hideVotes = false)
        ann.client.polls.create("Tea or coffee?", listOf("Tea", "Coffee"), anonymous = false, hideVotes = false)
        for (app in listOf(ann, bob)) {
            app.await("the poll") { app.client.polls.polls.isNotEmpty() }
            // single() fails if the refused one-option poll had been listed.
            assertEquals(listOf("Tea", "Coffee"), app.client.polls.polls.single().options.map { it.text })
        }
        val poll = bob.client.polls.polls.single()
        // Sent before the vote, so an accepted poll of Bob's would show up before the vote does
        // and break single() below.
        bob.client.polls.create("Mine?", listOf("A", "B"), anonymous = false, hideVotes = false)
        bob.client.polls.vote(poll, poll.options[1])
        for (app in listOf(ann, bob)) {
            app.await("the vote") { app.client.polls.polls.single().options[1].count == 1 }
            assertEquals(listOf(0, 1), app.client.polls.polls.single().options.map { it.count })
            assertEquals(listOf("Bob"), app.client.polls.polls.single().options[1].votes.map { it.name })
        }
        // The first entry is the empty update Bob hears on joining, before any poll exists.
        bob.await("the update event") { heard.size == 3 }
        assertEquals(listOf("0 polls", "new Tea or coffee?", "1 polls"), heard)
    }
}
